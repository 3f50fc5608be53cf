/*
 * Implementations of three manager interfaces that have no members; each one only stores the
 * native reference, and for users a Context, that it is constructed with.
 */
package com.brabevel.core.management

import android.content.Context
import com.brabevel.core.util.CppSharedPtr

/* Native managers whose features this app does not use: it only creates them. */

internal class MapManagerImpl(private val nativeRef: CppSharedPtr) : MapManager

internal class LocationSharingManagerImpl(private val nativeRef: CppSharedPtr) : LocationSharingManager

internal class UserManagerImpl(private val nativeRef: CppSharedPtr, private val context: Context) : UserManager

package com.brabevel.core.augmentedreality

import com.brabevel.core.util.CppSharedPtr

/** The native AR controller; this app does not use it. */
internal class ARControllerImpl(private val nativeRef: CppSharedPtr) : ARController

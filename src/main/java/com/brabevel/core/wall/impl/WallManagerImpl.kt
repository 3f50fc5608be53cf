package com.brabevel.core.wall.impl

import com.brabevel.WallManager
import com.brabevel.core.management.models.Venue
import com.brabevel.core.util.CppSharedPtr

/**
 * nativeRef is held as given and passed unchanged to every native call.
 */
internal class WallManagerImpl(private val nativeRef : CppSharedPtr) : WallManager{

  /**
   * Determines whether a specified [venue] has custom content attached to it such as stores, menus, etc.
   *
   * @param venue a venue to check for having custom content added.
   *
   * @return true if the venue has at least 1 custom content item, false otherwise.
   */
  override fun hasContent(venue: Venue): Boolean {
    // Only the venue's internal identifier crosses to native code; the rest of the Venue is not
    // used.
    return hasContentForVenue0(nativeRef, venue.internalIdentifier)
  }

  /**
   * Native implementation of the [hasContent] function.
   *
   * @param nativeRef reference to the native object.
   * @param venueId the internal identifier of the venue to check for custom content.
   *
   * @return true if the venue has at least 1 custom content item, false otherwise.
   */
  private external fun hasContentForVenue0(nativeRef: CppSharedPtr, venueId: Int): Boolean


    /**
     * Loads the same native library as the venue manager; loading it again does nothing extra.
     */
    companion object {
      init {
        System.loadLibrary("multiplatform")
      }
    }
}

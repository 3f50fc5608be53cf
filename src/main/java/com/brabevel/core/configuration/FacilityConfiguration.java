/*
 * Reads the facility's corner coordinates as float values from the facility section.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

/**
 * Where a facility's map lies on earth: the coordinates of its corners.
 */
public class FacilityConfiguration extends ConfigurationSection {

  protected FacilityConfiguration(final CppSharedPtr cppSharedPtr) {
    super(cppSharedPtr);
  }

  /**
   * Each getter reads its key from native each time; the values are floats, not doubles.
   */
  public float getLatitudeTopLeft() {
    return getFloat("latitudeTopLeft");
  }

  public float getLongitudeTopLeft() {
    return getFloat("longitudeTopLeft");
  }

  public float getLongitudeTopRight() {
    return getFloat("longitudeTopRight");
  }

  /**
   * Only these four corner values are exposed.
   */
  public float getLatitudeBottomLeft() {
    return getFloat("latitudeBottomLeft");
  }
}

/*
 * Reads the map's drawing settings: accuracy circle colors, path color and path width.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

public class UserInterfaceConfiguration extends ConfigurationSection {

  protected UserInterfaceConfiguration(final CppSharedPtr cppSharedPtr) {
    super(cppSharedPtr);
  }

  public String getUserPinStaticAccuracyCircleColor() {
    // Colors are returned as the raw strings stored in native; nothing here parses them.
    return getString("userPinStaticAccuracyCircleColor");
  }

  public String getUserPinAccuracyCircleColor() {
    return getString("userPinAccuracyCircleColor");
  }

  public String getPathColor() {
    return getString("pathColor");
  }

  public float getPathWidth() {
    return getFloat("pathWidth");
  }
}

/*
 * Reads the SDK section and splits its UUID string into a list.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

import java.util.Arrays;
import java.util.List;

public class SdkConfiguration extends ConfigurationSection {

  protected SdkConfiguration(final CppSharedPtr cppSharedPtr) {
    super(cppSharedPtr);
  }

  /**
   * The beacon UUIDs of the venue; the key holds them separated by commas.
   */
  public List<String> getUuidList() {
    // String.split drops trailing empty pieces and keeps spaces, so "a, b," gives ["a", " b"]. The
    // list is fixed in size.
    return Arrays.asList(getString("uuidList").split(","));
  }
}

/*
 * Marker interface with no members; MapManagerImpl only holds a native reference.
 */
package com.brabevel.core.management;

public interface MapManager {
}

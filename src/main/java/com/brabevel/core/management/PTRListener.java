package com.brabevel.core.management;

/**
 * A listener that the native core calls.
 */
public interface PTRListener {
}

/*
 * Reads and writes typed values in one native configuration section by string key. Subclasses
 * expose named getters that pass fixed key strings to these protected methods. Every read goes to
 * the native side, so a value set here shows in the next get through any wrapper of the same
 * section.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

/**
 * One section of a native configuration, read and written by key.
 */
public abstract class ConfigurationSection {
    /**
     * This pointer to the native section is fixed for the wrapper's life.
     */
    private final CppSharedPtr cppSharedPtr;

    protected ConfigurationSection(final CppSharedPtr cppSharedPtr) {
        this.cppSharedPtr = cppSharedPtr;
    }

    protected float getFloat(String key) {
        // Each get goes to the native side; nothing is cached on the Java side.
        return getFloat0(cppSharedPtr, key);
    }

    protected boolean getBoolean(String key) {
        return getBoolean0(cppSharedPtr, key);
    }

    protected int getInteger(String key) {
        return getInteger0(cppSharedPtr, key);
    }

    protected String getString(String key) {
        return getString0(cppSharedPtr, key);
    }

    protected void setFloat(String key, float value) {
        // Setters are protected, so only subclasses that choose to expose them allow writes.
        setFloat0(cppSharedPtr, key, value);
    }

    protected void setBoolean(String key, boolean value) {
        setBoolean0(cppSharedPtr, key, value);
    }

    protected void setInteger(String key, int value) {
        setInteger0(cppSharedPtr, key, value);
    }

    protected void setString(String key, String value) {
        setString0(cppSharedPtr, key, value);
    }

    /**
     * The natives are static and take the section pointer, which keeps one set of natives for all
     * subclasses.
     */
    private static native float getFloat0(CppSharedPtr section, String key);

    private static native boolean getBoolean0(CppSharedPtr section, String key);

    private static native int getInteger0(CppSharedPtr section, String key);

    private static native String getString0(CppSharedPtr section, String key);

    private static native void setFloat0(CppSharedPtr section, String key, float value);

    private static native void setBoolean0(CppSharedPtr section, String key, boolean value);

    private static native void setInteger0(CppSharedPtr section, String key, int value);

    private static native void setString0(CppSharedPtr section, String key, String value);
}

/*
 * Handles come only from native code, through the private constructor. Each one passes its raw
 * pointer to CppSharedPtrReference.track as it is built.
 */
package com.brabevel.core.util;

/**
 * Opaque handle to a std::shared_ptr held by the native library. The native code creates it; the
 * shared pointer is released once this object is unreachable.
 */
public final class CppSharedPtr {
    private final long nativePtr;

    private CppSharedPtr(long nativePtr) {
        this.nativePtr = nativePtr;
        CppSharedPtrReference.track(this, nativePtr);
    }
}

package com.brabevel.core.util;

import com.brabevel.core.nativecore.wrappers.Plog;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Phantom reference that frees a native shared pointer once its Java CppSharedPtr becomes
 * unreachable; it never gives access to the referent.
 */
class CppSharedPtrReference extends PhantomReference<CppSharedPtr> {
    private static ReferenceQueue<CppSharedPtr> referenceQueue;
    /**
     * Concurrent set that keeps each reference strongly reachable; a reference that is itself
     * collected is never enqueued, and its native pointer is never freed.
     */
    private static Set<CppSharedPtrReference> references;

    // Start a single cleaner thread to track and remove the references to the std::shared_ptr objects
    static {
        System.loadLibrary("multiplatform"); // load the native library used by the cleaner
        referenceQueue = new ReferenceQueue<>();
        references = Collections.newSetFromMap(new ConcurrentHashMap<>());
        new Thread(() -> runCleaner()).start();
    }

    /**
     * Native handle copied at creation; the referent cannot be read after enqueueing, so this is
     * the only way to reach the pointer to delete.
     */
    private long nativePtr;

    static class Cleaner {
        private static AtomicBoolean stopped = new AtomicBoolean(false);

        private Cleaner() {
        }

        private static void processQueue() {
            // Loops until stopped is set; nothing shown ever sets it, so the thread runs for the
            // life of the process.
            while (!stopped.get()) {
                try {
                    // Get the first enqueued reference, wait if one is not present
                    CppSharedPtrReference ref = (CppSharedPtrReference) referenceQueue.remove();
                    // Delete the native object before removing from the set; each reference is
                    // enqueued at most once, so each pointer is deleted once.
                    Cleaner.deleteCppPtr0(ref.nativePtr);
                    references.remove(ref);
                } catch (InterruptedException e) {
                    // An interrupt is logged and the loop continues waiting rather than ending.
                    Plog.e(e.getMessage());
                }
            }
        }

        private static native void deleteCppPtr0(long nativePtr);
    }

    private static void runCleaner() {
        Cleaner.processQueue();
    }

    // Reference must be preserved to prevent GC cleanup
    static void track(CppSharedPtr ptr, long nativePtr) {
        // Must be called once per native pointer; tracking the same pointer twice would delete it
        // twice.
        references.add(new CppSharedPtrReference(ptr, nativePtr));
    }

    private CppSharedPtrReference(CppSharedPtr ptr, long nativePtr) {
        super(ptr, referenceQueue);
        this.nativePtr = nativePtr;
    }
}

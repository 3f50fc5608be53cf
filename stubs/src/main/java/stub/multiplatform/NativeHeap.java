/*
 * Part of the stand-in for the positioning SDK's native library (libmultiplatform), which can't be
 * had here. The "native" objects are Java objects; a CppSharedPtr holds a handle to one of them,
 * and the handle is dropped when the SDK's cleaner deletes it.
 */
package stub.multiplatform;

import com.brabevel.core.util.CppSharedPtr;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class NativeHeap {
    private static final Map<Long, Object> objects = new ConcurrentHashMap<>();
    private static final AtomicLong nextHandle = new AtomicLong(1);

    private NativeHeap() {
    }

    /** A new handle to the object (as a new std::shared_ptr to it), or null for null. */
    static CppSharedPtr wrap(Object object) {
        if (object == null) {
            return null;
        }
        final long handle = nextHandle.getAndIncrement();
        objects.put(handle, object);
        try {
            final Constructor<CppSharedPtr> constructor = CppSharedPtr.class.getDeclaredConstructor(long.class);
            constructor.setAccessible(true);
            return constructor.newInstance(handle);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T get(CppSharedPtr ptr) {
        if (ptr == null) {
            return null;
        }
        try {
            final Field field = CppSharedPtr.class.getDeclaredField("nativePtr");
            field.setAccessible(true);
            return (T) objects.get(field.getLong(ptr));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static CppSharedPtr[] wrapAll(Iterable<?> items) {
        final java.util.List<CppSharedPtr> ptrs = new java.util.ArrayList<>();
        for (Object item : items) {
            ptrs.add(wrap(item));
        }
        return ptrs.toArray(new CppSharedPtr[0]);
    }

    static void delete(long handle) {
        objects.remove(handle);
    }
}

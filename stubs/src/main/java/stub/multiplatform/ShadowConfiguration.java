/*
 * Part of the stand-in for the positioning SDK's native library: the native configuration, as
 * Robolectric shadows. A configuration is a map of sections, a section a map of keys to values.
 */
package stub.multiplatform;

import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ShadowConfiguration {
    private ShadowConfiguration() {
    }

    private static Object value(CppSharedPtr section, String key) {
        return NativeHeap.<Map<String, Object>>get(section).get(key);
    }

    @Implements(com.brabevel.core.configuration.ConfigurationSection.class)
    public static class ShadowConfigurationSection {
        @Implementation
        protected static float getFloat0(CppSharedPtr section, String key) {
            final Object value = value(section, key);
            return value instanceof Number ? ((Number) value).floatValue() : 0f;
        }

        @Implementation
        protected static boolean getBoolean0(CppSharedPtr section, String key) {
            return Boolean.TRUE.equals(value(section, key));
        }

        @Implementation
        protected static int getInteger0(CppSharedPtr section, String key) {
            final Object value = value(section, key);
            return value instanceof Number ? ((Number) value).intValue() : 0;
        }

        @Implementation
        protected static String getString0(CppSharedPtr section, String key) {
            final Object value = value(section, key);
            return value == null ? "" : value.toString();
        }

        @Implementation
        protected static void setFloat0(CppSharedPtr section, String key, float value) {
            NativeHeap.<Map<String, Object>>get(section).put(key, value);
        }

        @Implementation
        protected static void setBoolean0(CppSharedPtr section, String key, boolean value) {
            NativeHeap.<Map<String, Object>>get(section).put(key, value);
        }

        @Implementation
        protected static void setInteger0(CppSharedPtr section, String key, int value) {
            NativeHeap.<Map<String, Object>>get(section).put(key, value);
        }

        @Implementation
        protected static void setString0(CppSharedPtr section, String key, String value) {
            NativeHeap.<Map<String, Object>>get(section).put(key, value);
        }
    }

    @Implements(com.brabevel.core.configuration.Configuration.class)
    public static class ShadowConfigurationObject {
        @Implementation
        protected static CppSharedPtr getSection0(CppSharedPtr configuration, String name) {
            return NativeHeap.wrap(NativeHeap.<Map<String, Map<String, Object>>>get(configuration)
                    .computeIfAbsent(name, key -> new ConcurrentHashMap<>()));
        }
    }

    @Implements(com.brabevel.core.configuration.MutableConfiguration.class)
    public static class ShadowMutableConfiguration extends ShadowConfigurationObject {
        @Implementation
        protected static CppSharedPtr create0() {
            return NativeHeap.wrap(new ConcurrentHashMap<String, Map<String, Object>>());
        }
    }

    @Implements(com.brabevel.core.management.ConfigurationManagerImpl.class)
    public static class ShadowConfigurationManagerImpl {
        @Implementation
        protected CppSharedPtr getGlobalConfiguration0(CppSharedPtr core) {
            return NativeHeap.wrap(NativeHeap.<Core>get(core).globalConfiguration);
        }

        @Implementation
        protected CppSharedPtr getFacilityConfiguration0(CppSharedPtr core, int facilityId) {
            final Content.FacilityData facility = NativeHeap.<Core>get(core).content().facility(facilityId);
            return facility == null ? null : NativeHeap.wrap(facility.configuration);
        }

        /** Sets each key of the given configuration over the running one. */
        @Implementation
        protected void updateRuntimeConfiguration0(CppSharedPtr core, CppSharedPtr configuration) {
            final Map<String, Map<String, Object>> global = NativeHeap.<Core>get(core).globalConfiguration;
            for (Map.Entry<String, Map<String, Object>> section : NativeHeap.<Map<String, Map<String, Object>>>get(configuration).entrySet()) {
                global.computeIfAbsent(section.getKey(), key -> new ConcurrentHashMap<>()).putAll(section.getValue());
            }
        }
    }
}

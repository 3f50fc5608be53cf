package com.brivitra.patientengagement.core.component;

import java.util.HashMap;

/**
 * A class to get singleton access to the APIs provided by individual component libraries.
 * This should be the means of all communication between component libraries.
 */
public class ComponentAPIProvider {

    /**
     * Created eagerly when the class loads, so every caller shares this one instance and the
     * private constructor keeps any other from being made.
     */
    private static final ComponentAPIProvider sComponentAPIProvider = new ComponentAPIProvider();
    /**
     * A plain HashMap with no synchronization, so register and get are meant to be called from one
     * thread, or registration must finish before lookups start.
     */
    private HashMap<ComponentAPIKey, IComponentAPI> _components = new HashMap<>();

    private ComponentAPIProvider() {

    }

    /**
     * Get the singleton access to the component APIs.
     *
     * @return The provider
     */
    public static ComponentAPIProvider getComponentAPIProvider() {
        return sComponentAPIProvider;
    }

    /**
     * Register a component API.  This should only be done by the host app.
     *
     * @param key       The key for looking up the component API later
     * @param component The instance of the component API
     * @throws Exception If a component API already exists for the key being registered, or the component API is null
     */
    public void register(ComponentAPIKey key, IComponentAPI component) throws Exception {
        // The duplicate-key check runs before the null check, so a null component for a key
        // already taken reports the duplicate error.
        if (_components.containsKey(key)) {
            throw new Exception("An object is already registered for type: " + key);
        } else if (component == null) {
            throw new Exception("The object is null");
        } else {
            // Registration is write-once per key: there is no remove or replace, so a key stays
            // bound to its first component for the life of the process.
            _components.put(key, component);
        }
    }

    /**
     * Get a component API that has previously been registered using the provided key.
     *
     * @param key  The key used to register the component API
     * @param type The expected type of the component API
     * @param <T>  The type of the component API
     * @return The component API if available, otherwise null
     */
    public <T extends IComponentAPI> T get(ComponentAPIKey key, Class<T> type) {
        if (_components.containsKey(key)) {
            IComponentAPI component = _components.get(key);
            // A component registered under the key but not of the requested type gives null, the
            // same result as an unregistered key, so callers cannot tell the two cases apart.
            if (type.isInstance(component)) {
                return type.cast(component);
            }
        }
        return null;
    }

}

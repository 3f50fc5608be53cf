/*
 * A process-wide static map whose entries stay until they are overwritten.
 */
package com.brivitra.patientengagement.todo.models;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands data from the To Do host to the screens it opens, kept per patient so that one patient's
 * data never reaches another's screen.
 */
public class ToDoDataHolder {
    private static final Map<String, Object> values = new HashMap<>();

    private ToDoDataHolder() {
    }

    public static void put(String key, Object value, String patientId) {
        // The map key is the patient id, then "#", then the key: patient 42 and key K give "42#K".
        values.put(patientId + "#" + key, value);
    }

    /** The value stored for the patient under the key, or null. */
    public static Object get(String key, String patientId) {
        return values.get(patientId + "#" + key);
    }
}

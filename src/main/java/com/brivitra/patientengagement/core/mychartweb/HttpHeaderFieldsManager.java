package com.brivitra.patientengagement.core.mychartweb;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Process-wide store of custom HTTP headers; not synchronized.
 */
public class HttpHeaderFieldsManager {
    private static final HttpHeaderFieldsManager ourInstance = new HttpHeaderFieldsManager();
    private final Map<String, String> _headerFields = new HashMap<>();

    public static HttpHeaderFieldsManager getInstance() {
        return ourInstance;
    }

    private HttpHeaderFieldsManager() {
    }

    // Sets a custom HTTP header field.
    //Return typ of boolean will return true if add was successful and it was not an Epic restricted field name.
    public boolean setHttpHeaderField(String headerFieldKey, String headerFieldValue) {
        boolean success = false;
        // Rejects blank keys or values and restricted names, returning false without changing the
        // map.
        if (!StringUtils.isNullOrWhiteSpace(headerFieldKey) && !StringUtils.isNullOrWhiteSpace(headerFieldValue) && isHttpHeaderFieldAllowed(headerFieldKey)) {
            _headerFields.put(headerFieldKey, headerFieldValue);
            success = true;
        }
        return success;
    }

    public void removeHttpHeaderField(String headerFieldKey) {
        if (!StringUtils.isNullOrWhiteSpace(headerFieldKey)) {
            _headerFields.remove(headerFieldKey);
        }
    }

    public void removeAllHttpHeaderFields() {
        _headerFields.clear();
    }

    /**
     * Returns a copy; changing it does not affect the stored headers.
     */
    public Map<String, String> getAllHttpHeaderFields() {
        return new HashMap<>(_headerFields);
    }

    public boolean isHttpHeaderFieldAllowed(String headerFieldKey) {
        if (!StringUtils.isNullOrWhiteSpace(headerFieldKey)) {
            // Case and surrounding spaces are ignored, so " X-Epic-Foo" and "User-Agent" are both
            // rejected.
            final String normalizedHeaderFieldKey = headerFieldKey.toLowerCase(Locale.US).trim();

            // Epic header fields and the user agent may not be set.
            return !(normalizedHeaderFieldKey.startsWith("x-epic") ||
                    normalizedHeaderFieldKey.startsWith("epic") ||
                    normalizedHeaderFieldKey.equals("user-agent"));
        }
        return false;
    }
}

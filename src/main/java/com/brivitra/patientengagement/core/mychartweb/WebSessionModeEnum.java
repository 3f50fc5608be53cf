/*
 * Web session modes, each with a mode string, the last path segments it expects, the segments to
 * ignore and whether its direct URL may be cached. The cache is one static map keyed by mode
 * string and shared by all constants. INIT_MODE and KEEP_ALIVE both use "keepalive", so they write
 * to the same entry. cacheDirectUrl stores regardless of the flag, while reads honour it.
 */
package com.brivitra.patientengagement.core.mychartweb;

import java.util.HashMap;
import java.util.Map;

enum WebSessionModeEnum {
    INIT_MODE("keepalive", new String[]{"inside.asp", "keepalive"}, false, "communityCookieCheck.asp", "mobilepassthrough"),
    LOGOUT("logout", new String[]{"default.asp"}, false, "bye.asp"),
    KEEP_ALIVE("keepalive", new String[]{"keepalive"}, true),
    KEEP_ALIVE_ASP("keepaliveasp", new String[]{"keepalive.asp"}, true);

    /**
     * Entries last until clearCachedDirectUrls runs.
     */
    private static Map<String, String> _cachedDirectUrls = new HashMap<>();

    private final String _mode;
    private final String[] _lastPathSegments;
    private final String[] _ignorePathSegments;
    private final boolean _canCacheDirectUrl;

    /**
     * Trailing strings after the flag become the ignore segments; KEEP_ALIVE and KEEP_ALIVE_ASP
     * pass none and get an empty array.
     */
    WebSessionModeEnum(final String modeStr, final String[] lastPathSegments, final boolean canCacheDirectUrl, final String... ignorePathSegments) {
        _mode = modeStr;
        _lastPathSegments = lastPathSegments;
        _canCacheDirectUrl = canCacheDirectUrl;
        _ignorePathSegments = ignorePathSegments;
    }

    public String getMode() {
        return _mode;
    }
    /**
     * Returns the internal array itself, so changes by a caller affect the constant.
     */
    public String[] getLastPathSegments() {
        return _lastPathSegments;
    }
    public String[] getIgnorePathSegments() {
        return _ignorePathSegments;
    }
    public static void clearCachedDirectUrls() {
        _cachedDirectUrls.clear();
    }

    public boolean hasCachedDirectUrl() {
        return _canCacheDirectUrl && _cachedDirectUrls.containsKey(_mode);
    }

    /**
     * Null when the mode may not cache or has no entry yet.
     */
    public String getCachedRedirectURL() {
        if(!hasCachedDirectUrl()) {
            return null;
        }
        return _cachedDirectUrls.get(_mode);
    }

    public void cacheDirectUrl(String url) {
        _cachedDirectUrls.put(_mode, url);
    }

}

/*
 * Expires a site's cookies one by one through the platform CookieManager, then flushes the store
 * to disk.
 */
package epic.mychart.android.library.utilities;

import android.webkit.CookieManager;

/**
 * Removes a site's cookies from the web views' cookie store.
 */
public final class CookieHelper {
    private CookieHelper() {
    }

    /** Expires each cookie set for the URL (session cookies too, when asked). */
    public static void removeCookie(String url, boolean includeSessionCookies) {
        CookieManager manager = CookieManager.getInstance();
        String cookies = manager.getCookie(url);
        if (cookies == null) {
            return;
        }
        // The header reads like 'a=1; b=2', so each name is the text before the first '=' of its
        // part, trimmed of the space after ';'.
        for (String cookie : cookies.split(";")) {
            String name = cookie.split("=", 2)[0].trim();
            if (!name.isEmpty()) {
                manager.setCookie(url, name + "=; Max-Age=0");
            }
        }
        if (includeSessionCookies) {
            manager.removeSessionCookies(null);
        }
        manager.flush();
    }
}

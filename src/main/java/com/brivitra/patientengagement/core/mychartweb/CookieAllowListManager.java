/*
 * Keeps one app-wide set of cookie names, reached through getInstance, which callers add to,
 * remove from or clear. Because it is a set, a name added twice is stored once.
 */
package com.brivitra.patientengagement.core.mychartweb;

import java.util.HashSet;
import java.util.Set;

public class CookieAllowListManager {
    private static final CookieAllowListManager ourInstance = new CookieAllowListManager();
    private final Set<String> _allowList = new HashSet<>();

    public static CookieAllowListManager getInstance() {
        return ourInstance;
    }

    private CookieAllowListManager() {
    }

    public void addCookieToAllowList(String cookieName){
        _allowList.add(cookieName);
    }
    public void removeCookieFromAllowList(String cookieName){
        _allowList.remove(cookieName);
    }
    public void clearAllCookiesFromAllowList(){
        _allowList.clear();
    }
    public Set<String> getCookiesInAllowList(){
        // Returns a copy, so changes to the returned set leave the stored names untouched.
        return new HashSet<>(_allowList);
    }
}

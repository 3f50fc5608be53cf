/*
 * Holds the parsed menus map and never hands out null.
 */
package com.brivitra.patientengagement.homepage.menu.webservice;

import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * Web service response with the menu groups of each account the user sees.
 */
public class MenusResponse {
    @SerializedName("Menus")
    private Map<String, MenuGroup[]> menus;

    public Map<String, MenuGroup[]> getMenus() {
        // An absent "Menus" key gives a new empty HashMap on each call. Callers may loop without a
        // null check, but entries they put into it are not kept.
        return menus == null ? new HashMap<>() : menus;
    }
}

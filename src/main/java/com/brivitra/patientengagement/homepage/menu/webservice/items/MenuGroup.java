/*
 * Wraps one group's menu items as Gson parses them; the getter returns a fresh empty array when
 * the key was absent.
 */
package com.brivitra.patientengagement.homepage.menu.webservice.items;

import com.google.gson.annotations.SerializedName;

/**
 * A group of a person's home page menu.
 */
public class MenuGroup {
    @SerializedName("MenuItems")
    private MenuItem[] menuItems;

    public MenuItem[] getMenuItems() {
        return menuItems == null ? new MenuItem[0] : menuItems;
    }
}

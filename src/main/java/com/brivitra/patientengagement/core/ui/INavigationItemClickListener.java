/*
 * Callback that receives the ID of a navigation item when that item is clicked.
 */
package com.brivitra.patientengagement.core.ui;

public interface INavigationItemClickListener {
    void onNavItemClicked(int itemID);
}

/*
 * Orders OrganizationLogin objects by delegating to OrganizationLoginListModel.compareLogins,
 * passing along a Context given at construction.
 */
package com.brivitra.patientengagement.authentication.login.models;

import android.content.Context;

import java.util.Comparator;

public final class OrganizationLoginComparator implements Comparator<OrganizationLogin> {

    /**
     * Kept because compare gets no context of its own and compareLogins needs one.
     */
    private final Context context;

    public OrganizationLoginComparator(Context context) {
        this.context = context;
    }

    @Override
    public int compare(OrganizationLogin b1, OrganizationLogin b2) {
          return OrganizationLoginListModel.compareLogins(context, b1, b2);
    }
}

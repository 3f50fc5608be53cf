/*
 * Read-only view of a linked organization: its identity, logo, link status and type, whether it is
 * external, and when its data was last refreshed.
 */
package com.brivitra.patientengagement.core.model;

import java.util.Date;

/**
 * An organization whose data is linked in (a community organization).
 */
public interface IOrganizationInfo {
    String getOrganizationID();

    String getOrganizationName();

    String getLogoUrl();

    int getLinkStatus();

    boolean isExternal();

    int getOrganizationLinkType();

    Date getLastRefreshDate();
}

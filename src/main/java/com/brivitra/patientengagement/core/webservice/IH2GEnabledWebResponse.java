/*
 * Lets a response list the organizations, of type O, whose data could not be fetched, and flag
 * whether an organization link can be refreshed.
 */
package com.brivitra.patientengagement.core.webservice;

import java.util.List;

/**
 * A response that carries the community organizations whose data could not be reached.
 */
public interface IH2GEnabledWebResponse<O> {
    List<O> getFailedOrgs();

    void setFailedOrgs(List<O> failedOrgs);

    boolean hasRefreshableOrganizationLink();

    void setHasRefreshableOrganizationLink(boolean hasRefreshableOrganizationLink);
}

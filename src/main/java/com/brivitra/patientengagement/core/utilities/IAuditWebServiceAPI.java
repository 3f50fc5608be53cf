package com.brivitra.patientengagement.core.utilities;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

import java.util.List;

/**
 * Contract for the web service that sends collected audit log entries.
 */
interface IAuditWebServiceAPI
{
    /**
     * Empty body: the response carries no fields that are read.
     */
    class E1MLogServiceResponse
    {
    }

    /**
     * Sets up the underlying web service to send audits
     */
    IWebService<E1MLogServiceResponse> logE1MAudits(UserContext userContext, List<AuditUtil.E1MAuditLogEntry> e1mAuditLogEntries);
}

/*
 * Categories of request failure. They separate client, connection, server and security faults from
 * errors in encoding the request or parsing the reply.
 */
package com.brivitra.patientengagement.core.webservice;

/**
 * Why a web-service request failed.
 */
public enum WebServiceExceptionType {
    WebClientError,
    WebClientBadRequestError,
    WebClientUnauthorizedError,
    WebClientConnectionError,
    WebServerError,
    WebSecurityError,
    WebUnknownError,
    RequestParsingError,
    ResponseParsingError
}

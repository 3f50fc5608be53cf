/*
 * The request encodings WebProcessorProvider can choose a request processor for.
 */
package com.brivitra.patientengagement.core.webservice.annotation;

public enum RequestFormat {
    JSON,
    Get
}

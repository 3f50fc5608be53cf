/*
 * The reply encodings a response processor can be asked for; only JSON exists.
 */
package com.brivitra.patientengagement.core.webservice.annotation;

public enum ResponseFormat {
    JSON
}

/*
 * Encodes a request's parameters. They are set first; the sender then reads the query string, or,
 * when hasPostBody is true, the body's length and mime type, and has the body written to the
 * output stream.
 */
package com.brivitra.patientengagement.core.webservice.processor;

import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.io.OutputStream;
import java.util.HashMap;

/**
 * Turns a request's parameters into its query string or body.
 */
public interface IWebRequestProcessor {
    void setRequestParameters(HashMap<String, Object> parameters);

    void setPostContent(OutputStream outputStream) throws WebServiceFailedException;

    String getQueryParams();

    String getMimeType();

    long getRequestLength();

    boolean hasPostBody();
}

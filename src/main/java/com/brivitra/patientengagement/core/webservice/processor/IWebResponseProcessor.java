/*
 * Decodes a reply stream and its header fields into an object of the class given to
 * setResponseType, and names the mime type it expects.
 */
package com.brivitra.patientengagement.core.webservice.processor;

import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Reads a response body into the type a request expects.
 */
public interface IWebResponseProcessor<T> {
    T getResponse(InputStream responseStream, Map<String, List<String>> headerFields) throws WebServiceFailedException;

    String getMimeType();

    void setResponseType(Class<T> type);
}

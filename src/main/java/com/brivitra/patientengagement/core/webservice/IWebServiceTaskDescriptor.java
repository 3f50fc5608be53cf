/*
 * Gives the sending task everything it reads from a request: address, query string, headers, and
 * whether there is a body and how long it is. The task then has the body written, passes the raw
 * reply stream and headers back to build T, and finally hands over that result or the failure.
 */
package com.brivitra.patientengagement.core.webservice;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What WebServiceTask needs of a request to send it and hand back its result.
 */
public interface IWebServiceTaskDescriptor<T> {
    String getUrl();

    String getQueryParams();

    HashMap<String, String> getRequestHeaders();

    boolean hasPostBody();

    long getRequestLength();

    void populateRequestContent(OutputStream ostream) throws WebServiceFailedException;

    T handleResponseContent(InputStream istream, Map<String, List<String>> headers) throws WebServiceFailedException;

    void onComplete(T result);

    void onError(WebServiceFailedException exception);
}

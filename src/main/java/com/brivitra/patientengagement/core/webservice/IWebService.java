/*
 * Describes a request assembled by chained calls and sent by run(). Each setter returns an
 * IWebService, so calls can be strung together, as the happening-soon builders do. The request
 * processor encodes the parameters, the response processor turns the reply into T, and the
 * listeners receive either that result or the failure.
 */
package com.brivitra.patientengagement.core.webservice;

import com.brivitra.patientengagement.core.webservice.processor.IWebRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor;

/**
 * A web-service request being built: its address, headers, parameters, processors and listeners.
 * run() sends it.
 */
public interface IWebService<T> {
    IWebService<T> setCompleteListener(OnWebServiceCompleteListener<T> listener);

    IWebService<T> setErrorListener(OnWebServiceErrorListener listener);

    IWebService<T> addParameter(String key, Object value);

    IWebService<T> addHeader(String key, String value);

    IWebService<T> setUrl(String url);

    IWebService<T> setRequestProcessor(IWebRequestProcessor processor);

    IWebService<T> setResponseProcessor(IWebResponseProcessor<T> processor);

    IWebService<T> setAuthorization(String authorization);

    IWebService<T> setUserAgent(String userAgent);

    void run();
}

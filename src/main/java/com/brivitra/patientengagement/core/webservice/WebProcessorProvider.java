/*
 * Picks the processors that encode a request and decode its reply, based on the format enums.
 * Every call builds a fresh processor, so no two requests share one. An overload that takes the
 * user context passes it on to the response processor.
 */
package com.brivitra.patientengagement.core.webservice;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.processor.GetRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.IWebRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor;
import com.brivitra.patientengagement.core.webservice.processor.JsonRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.MyChartJsonResponseProcessor;

/**
 * The request and response processor for each format a web-service API names.
 */
public class WebProcessorProvider {
    /**
     * Only static factories; instances are never made.
     */
    private WebProcessorProvider() {
    }

    public static IWebRequestProcessor getRequestProcessor(RequestFormat format) {
        // Only Get picks the query-string processor. JSON gets the JSON body processor, and so
        // does a null format, because == compares without dereferencing it.
        return format == RequestFormat.Get ? new GetRequestProcessor() : new JsonRequestProcessor();
    }

    public static <T> IWebResponseProcessor<T> getResponseProcessor(ResponseFormat format, Class<T> type) {
        // The format argument is ignored. JSON is its only value, and every type gets the same
        // JSON response processor.
        return new MyChartJsonResponseProcessor<>(type);
    }

    /** With a context, a refreshed session token in the response is stored on its user. */
    public static <T> IWebResponseProcessor<T> getResponseProcessor(ResponseFormat format, Class<T> type, UserContext context) {
        return new MyChartJsonResponseProcessor<>(type, context);
    }
}

package com.brivitra.patientengagement.core.webservice.processor;

import android.net.Uri;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Simple IWebRequestProcessor implementation that will convert the set of parameters into arguments within
 * a GET URI request.
 */
public class GetRequestProcessor implements IWebRequestProcessor {

    private final Uri.Builder _builder;
    /**
     * Null until parameters are set; getQueryParams then returns an empty string.
     */
    private Map<String, Object> _parameters;

    public GetRequestProcessor(){
        _builder = new Uri.Builder();
    }

    /**
     * Package-private so a prepared builder can be supplied, for example by tests.
     */
    GetRequestProcessor(Uri.Builder builder){
        _builder = builder;
    }

    /**
     * Stores the current request parameters that will be inserted into the GET URI request.
     * @param parameters The set of parameters to convert into arguments
     */
    public void setRequestParameters(HashMap<String, Object> parameters) {
        _parameters = parameters;
    }

    /**
     * Does nothing
     * @param outputStream The stream to flush to the server
     */
    public void setPostContent(OutputStream outputStream) {
    }

    /**
     * Converts the parameters passed to the method into the query parameters that will be appended to the
     * URI.
     * @return The appended query parameters
     */
    public String getQueryParams() {
        if(_parameters == null){
            return "";
        }

        // Each entry is appended to a copy of the builder, so repeated calls do not accumulate
        // parameters in the query.
        Uri.Builder builder = _builder.build().buildUpon();
        for(Map.Entry<String, Object> entry : _parameters.entrySet()) {
            // A null value throws NullPointerException here; only non-null values can be sent.
            builder.appendQueryParameter(entry.getKey(), entry.getValue().toString());
        }

        // With an empty map no parameter is appended, so the returned query may be null rather
        // than an empty string.
        return builder.build().getQuery();
    }

    /**
     * Does nothing
     * @return Does nothing
     */
    public String getMimeType() {
        return null;
    }

    /**
     * Does nothing
     * @return Does nothing
     */
    public long getRequestLength() {
        return 0;
    }

    /**
     * Does nothing
     * @return Does nothing
     */
    public boolean hasPostBody() {
        return false;
    }

}

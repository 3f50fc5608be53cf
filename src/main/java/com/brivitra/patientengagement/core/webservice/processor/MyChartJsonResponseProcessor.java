package com.brivitra.patientengagement.core.webservice.processor;

import android.os.Handler;
import android.os.Looper;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

/**
 * IWebResponseProcessor implementation that will interpret the return data as JSON and convert this data into a T object.
 * This implementation is specifically designed to handle the MyChart standard for MyChart return. MyChart will return the
 * representation of the object to be returned as the only JSON field. Therefore, the specified type (_type) must exactly
 * match the MyChart Json format. Finally, this web response processor can search the response headers for a new
 * authentication token and update the current user's authentication token if a new one is passed back from the server.
 * @param <T>The type that the JSON return should be converted in to. The type T cannot be a list, instead a holder class
 *            with a list member should be used.
 */
public class MyChartJsonResponseProcessor<T> implements IWebResponseProcessor<T> {

    private static final String MIME_TYPE_JSON = "application/json";
    /**
     * A response header carrying a replacement authentication token for the current user.
     */
    private static final String NEW_TOKEN_HEADER_KEY = "X-Epic-Authenticator";
    private Class<T> _type;
    private UserContext _context;

    /**
     * Constructor accepting a type argument to convert the return result into
     * @param type The type that the JSON return should be converted in to. The type T cannot be a list,
     *             instead a holder class with a list member should be used.
     */
    public MyChartJsonResponseProcessor(Class<T> type){
        setResponseType(type);
    }

    /**
     * Without a context the processor still parses responses but never applies a new token from
     * the headers.
     */
    public MyChartJsonResponseProcessor(Class<T> type, UserContext context){
        this(type);
        _context = context;
    }

    /**
     * Sets the type to convert the response into.
     * @param type Sets the type to convert the response into
     */
    public void setResponseType(Class<T> type){
        _type = type;
    }

    /**
     * Converts the response stream into the T object of the specified type.
     * @param responseStream The response data to process and convert
     * @param headerFields The fields in the web request result map
     * @return The resultant T object
     * @throws WebServiceFailedException Thrown if an error occurs while reading or converting the data.
     */
    public T getResponse(InputStream responseStream, Map<String, List<String>> headerFields) throws WebServiceFailedException {
        final String newToken = getNewAuthenticationToken(headerFields);

        if(!StringUtils.isNullOrWhiteSpace(newToken)) {
            if(_context != null && _context.getUser() != null) {
                // The token update is posted to the main thread, so it may apply after this method
                // has returned.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    public void run() {
                        // The context and user are checked again because the user may change or
                        // sign out before the posted task runs.
                        if(_context != null && _context.getUser() != null) {
                            _context.getUser().setToken(newToken, TokenType.MyChart);
                        }
                    }
                });
            }
        }

        Gson gson = GsonUtil.getGson();
        // The whole body is read as a single value of _type; there is no wrapper field as in the
        // Bedside format.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(responseStream));
        try {
            // An empty body makes Gson return null rather than throw.
            return gson.fromJson(bufferedReader, _type);
        } catch (JsonSyntaxException | JsonIOException e){
            throw new WebServiceFailedException(WebServiceExceptionType.ResponseParsingError, e);
        } finally {
            try {
                bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private String getNewAuthenticationToken(Map<String, List<String>> headerFields){
        // The lookup is exact and case-sensitive on the header key.
        if(headerFields == null || !headerFields.containsKey(NEW_TOKEN_HEADER_KEY)) {
            return null;
        }

        List<String> tokenValues = headerFields.get(NEW_TOKEN_HEADER_KEY);
        if(tokenValues == null || tokenValues.isEmpty()) {
            return null;
        }

        // Only the first value is used when the header appears more than once.
        return tokenValues.get(0);
    }

    /**
     * Returns the JSON mime-type
     * @return The JSON mime-type
     */
    public String getMimeType() {
        return MIME_TYPE_JSON;
    }

}

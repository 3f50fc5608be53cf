package com.brivitra.patientengagement.core.webservice.processor;

import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * IWebRequestProcessor implementation that will take a Map<String, Object> object and convert it into
 * a JsonObject. Only member objects of the map will be used (no arrays), where each membership will
 * be placed into the JsonObject with the key being the map's table key and the value contained at the
 * corresponding value specified in the map.
 */
public class JsonRequestProcessor implements IWebRequestProcessor{

    private static final String MIME_TYPE_JSON = "application/json";
    private Map<String, Object> _parameters;
    /**
     * Cached body bytes; set to null when parameters change so the length and body are rebuilt
     * from the new map.
     */
    private byte[] _requestData;

    /**
     * Sets the parameters as a map class and resets the request byte array into a null state
     * @param parameters The list of parameters to create a JsonObject from
     */
    public void setRequestParameters(HashMap<String, Object> parameters) {
        _parameters = parameters;
        _requestData = null;
    }

    /**
     * Returns the length of the byte array built from the JsonObject.
     * @return The length of the request data
     */
    public long getRequestLength() {
        if(_requestData == null){
            writeRequestData();
        }

        // Stays null, and reports 0, only when UTF-8 encoding fails.
        return _requestData == null ? 0 : _requestData.length;
    }

    private void writeRequestData(){
        Gson gson = GsonUtil.getGson();

        StringBuilder stringBuilder = new StringBuilder("{");
        Object value;
        // The non-null entries make one object, e.g. {a:1, b:"x"} gives {"a":1,"b":"x"}; keys
        // are inserted unescaped and null values are dropped. Order follows the map's iteration.
        for(String key : _parameters.keySet()){
            value = _parameters.get(key);
            if(value != null){
                if (stringBuilder.length() > 1) {
                    stringBuilder.append(",");
                }
                stringBuilder.append("\"");
                stringBuilder.append(key);
                stringBuilder.append("\":");
                stringBuilder.append(gson.toJson(value));
            }
        }
        stringBuilder.append("}");

        try {
            _requestData = stringBuilder.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Builds the JsonObject from the set parameters, converts the JsonObject into a byte array, and
     * pushes this byte array data to the server.
     * @param outputStream The stream to flush to the server
     */
    public void setPostContent(OutputStream outputStream) throws WebServiceFailedException {
        // The body is rebuilt on every send, so it matches the current parameters even if the
        // length was read earlier.
        writeRequestData();

        try{
            BufferedOutputStream buffer = new BufferedOutputStream(outputStream);
            buffer.write(_requestData);
            // Closing the buffer flushes it and also closes the underlying stream; the finally
            // close is a second close of that stream.
            buffer.close();
        } catch (IOException e){
            throw new WebServiceFailedException(WebServiceExceptionType.RequestParsingError, e);
        } finally {
            if(outputStream != null){
                try{
                    outputStream.close();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns application/json
     * @return Returns application/json
     */
    public String getMimeType() {
        return MIME_TYPE_JSON;
    }

    /**
     * Returns null
     * @return Returns null
     */
    public String getQueryParams() {
        return null;
    }

    /**
     * Returns true
     * @return Returns true
     */
    public boolean hasPostBody() {
        return true;
    }

}

package com.brivitra.patientengagement.core.webservice.processor;

import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

/**
 * IWebResponse implementation that will interpret the return data as JSON and convert this data into a T object.
 * This implementation is specifically designed to handle the Bedside standard for JSON return. Bedside, smartly
 * packages the result as a Response object in the JSON return. Additionally, it contains a field called "ErrorMessage"
 * which determines if the entire operation was a success.
 * @param <T> The type that the JSON return should be converted in to. The type T cannot be a list, instead a holder class
 *            with a list member should be used.
 */
public class BedsideJsonResponseProcessor<T> implements IWebResponseProcessor<T> {

    /**
     * Null is allowed here; with no type the "Response" value is skipped and getResponse returns
     * null unless an error message is present.
     */
    private Class<T> _type;

    /**
     * Constructor
     * @param type The type that the JSON return should be converted in to. The type T cannot be a list,
     *             instead a holder class with a list member should be used.
     */
    public BedsideJsonResponseProcessor(Class<T> type) {
        setResponseType(type);
    }

    /**
     * Sets the type to convert the response into.
     * @param type Sets the type to convert the response into
     */
    public void setResponseType(Class<T> type) {
        _type = type;
    }

    /**
     * Converts the response stream into the T object, if a valid non-null type has been specified. Otherwise, reads
     * the stream until the end and ignores these bytes.
     * @param responseStream The response data to process and convert
     * @param headerFields The fields in the web request result map
     * @return The resultant T object. If _type was not specified, returned value will be null
     * @throws WebServiceFailedException Thrown if an error occurs while reading or converting the data.
     */
    public T getResponse(InputStream responseStream, Map<String, List<String>> headerFields) throws WebServiceFailedException {
        T result = null;
        Gson gson;
        JsonReader jsonReader = null;
        String errorMessage = null;
        try {
            gson = GsonUtil.getGson();
            jsonReader = new JsonReader(new BufferedReader((new InputStreamReader(responseStream))));
            // The body must be a single JSON object; a top-level array or primitive fails here and
            // is reported as a parsing error.
            jsonReader.beginObject();

            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                // Peeking lets explicit JSON nulls be skipped before the switch, since nextString
                // would throw on a null token.
                JsonToken nextToken = jsonReader.peek();
                if (nextToken != JsonToken.NULL) {
                    switch (name) {
                        case "Response":
                            if(_type != null) {
                                // Gson reads just the "Response" value from the shared reader, so
                                // the loop resumes at the next field name.
                                result = gson.fromJson(jsonReader, _type);
                            }
                            else{
                                jsonReader.skipValue();
                            }
                            break;
                        case "ErrorMessage":
                            // nextString throws if ErrorMessage is an object or array, which is
                            // reported as a parsing error rather than a server error.
                            errorMessage = jsonReader.nextString();
                            break;
                        case "PatientFriendlyMessage":
                            // The value is still consumed so the reader stays positioned on the
                            // next name.
                            jsonReader.nextString(); //We will use the ErrorMessage field instead at this time.
                            break;
                        case "PatientFriendlyMessageStringId":
                            jsonReader.nextString(); //We will use the ErrorMessage field instead at this time.
                            break;
                        case "StackTrace":
                            jsonReader.nextString(); //We will not be using the stack trace at this time.
                            break;
                        default:
                            jsonReader.skipValue();
                            break;
                    }
                } else {
                    jsonReader.skipValue();
                }
            }

            // Consuming the closing brace makes a truncated body fail as a parsing error instead
            // of returning partial data.
            jsonReader.endObject();

        } catch (IOException | JsonSyntaxException | JsonIOException e) {
            throw new WebServiceFailedException(
                    WebServiceExceptionType.ResponseParsingError,
                    e
            );
        } finally {
            if(jsonReader != null) {
                try {
                    // Closing the reader also closes the response stream; a close failure is only
                    // logged so it cannot hide the result or an earlier exception.
                    jsonReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // This runs after parsing so the whole body has been read; a non-null ErrorMessage wins
        // over any parsed Response, including an empty string.
        if(errorMessage != null) {
            throw new WebServiceFailedException(WebServiceExceptionType.WebServerError, errorMessage);
        }

        return result;
    }

    public String getMimeType() {
        return "application/json";
    }
}

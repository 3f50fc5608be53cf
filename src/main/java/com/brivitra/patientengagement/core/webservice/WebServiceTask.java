/*
 * Runs one HTTP request, described by a descriptor object, on an AsyncTask background thread and
 * hands the result back to that descriptor on the UI thread. doInBackground picks the timeouts
 * from the URL. runService then builds the URL with its query string, adds fixed and descriptor
 * headers, and streams an optional body. It maps the status code either to an object parsed by the
 * descriptor or to a WebServiceFailedException of a specific type. Plain-HTTP redirects are
 * followed by calling runService again with the Location target, while HTTPS redirects fail. Each
 * runService outcome, thrown exceptions included, is wrapped in a WebServiceResponse that
 * onPostExecute routes to onComplete or onError.
 */
package com.brivitra.patientengagement.core.webservice;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import static com.brivitra.patientengagement.core.webservice.WebServiceExceptionType.*;

class WebServiceTask<T> extends AsyncTask<IWebServiceTaskDescriptor<T>, Void, WebServiceTask.WebServiceResponse<T>>
{
    /**
     * 15 seconds, used for every URL not matched by the three request paths below.
     */
    private static final int HTTP_CONNECT_TIMEOUT = 15 * 1000; // in milliseconds
    private static final int HTTP_RESPONSE_TIMEOUT = 15 * 1000; // in milliseconds

    private static final String REQUESTED_WITH_HEADER = "X-Requested-With";
    /**
     * Matched with endsWith, while the feed and menu paths are matched with contains anywhere in
     * the URL.
     */
    private static final String GETDOCUMENT_REQUEST = "Document/getDocument";
    private static final String GETMIXEDITEMFEED_REQUEST = "homepage/getmixeditemfeed";
    private static final String GETMENU_REQUEST = "homepage/getmenus";
    private static final String COPYRIGHT_HEADER = "X-Epic-Copyright";
    private static final String COPYRIGHT_VALUE = "The contents of this message are copyrighted and confidential. Any use or reproduction of this message other than with Epic's MyChart is strictly prohibited";

    @SafeVarargs
    @Override
    protected final WebServiceResponse<T> doInBackground(IWebServiceTaskDescriptor<T>... params)
    {
        // execute must be given exactly one descriptor; any other count is logged and yields a
        // null result instead of a response.
        if(params.length != 1)
        {
            Log.e("WebServiceTask", "Invalid number of parameters passed, must be 1.");
            return null;
        }
        IWebServiceTaskDescriptor<T> serviceDescriptor = params[0];
        // Checks run in this order, so the first matching path decides. For example, 600000 ms is
        // ten minutes and 300000 ms is five, against the 15-second default.
        if (serviceDescriptor.getUrl().endsWith(GETDOCUMENT_REQUEST))
        {
            // Give the document webservice more time to connect and respond
            return runService(serviceDescriptor, 600000, 600000);
        }
        else if (serviceDescriptor.getUrl().contains(GETMIXEDITEMFEED_REQUEST))
        {
            // Give the feed webservice more time to connect and respond
            return runService(serviceDescriptor, 300000, 300000);
        }
        else if(serviceDescriptor.getUrl().contains(GETMENU_REQUEST))
        {
            // Give the menu webservice more time to connect and respond
            return runService(serviceDescriptor, 300000, 300000);
        }
        else
        {
            return runService(serviceDescriptor, HTTP_CONNECT_TIMEOUT, HTTP_RESPONSE_TIMEOUT);
        }
    }

    private WebServiceResponse<T> runService(IWebServiceTaskDescriptor<T> serviceDescriptor, int httpConnectTimeout, int httpReadTimeout)
    {
        // A null URL means the descriptor's own URL is used; only the redirect branch passes an
        // explicit one.
        return runService(serviceDescriptor, null, httpConnectTimeout, httpReadTimeout);
    }

    private WebServiceResponse<T> runService(IWebServiceTaskDescriptor<T> serviceDescriptor, String webserviceUrl, int httpConnectTimeout, int httpReadTimeout)
    {
        HttpURLConnection connection = null;
        try
        {
            URL url;
            // On a redirect this is the already absolute target, and the descriptor's query
            // parameters are appended to it again, just as for the first request.
            if(webserviceUrl != null)
            {
                url = new URL(setQueryParams(webserviceUrl, serviceDescriptor));
            }
            else
            {
                url =  new URL(setQueryParams(serviceDescriptor.getUrl(), serviceDescriptor));
            }

            connection = (HttpURLConnection)url.openConnection();
            connection.setConnectTimeout(httpConnectTimeout);
            // Timeouts must be set before the connection is opened to take effect.
            connection.setReadTimeout(httpReadTimeout);

            // Headers go before the body because getOutputStream in setRequestBody opens the
            // connection, after which request properties can no longer be added.
            setRequestHeaders(connection, serviceDescriptor);

            setRequestBody(connection, serviceDescriptor);

            // If a body was written the connection is already open and this has no further effect;
            // requests without a body are opened here.
            connection.connect();

            switch (connection.getResponseCode())
            {
                // Only 200, 201 and 202 are parsed; other 2xx codes such as 204 fall to the
                // default branch and end as WebUnknownError.
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                case HttpURLConnection.HTTP_ACCEPTED:
                    return handleSuccessfulResponse(connection, serviceDescriptor);
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    return new WebServiceResponse<>(serviceDescriptor, new WebServiceFailedException(WebClientBadRequestError));
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    return new WebServiceResponse<>(serviceDescriptor, new WebServiceFailedException(WebClientUnauthorizedError));
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                case 307:
                case 308:
                    // Redirects are not followed on secure connections
                    if(connection instanceof HttpsURLConnection)
                    {
                        return new WebServiceResponse<>(serviceDescriptor, new WebServiceFailedException(WebClientConnectionError, "Bad redirect"));
                    }

                    URL newUrl = new URL(url, connection.getHeaderField("Location"));
                    return runService(serviceDescriptor, newUrl.toExternalForm(), httpConnectTimeout, httpReadTimeout);
                default:
                    // 401 is handled above, so this range covers 402 through 499. Codes not
                    // listed, such as 1xx, 300, 304, or anything 600 and up, reach the
                    // WebUnknownError return below.
                    if (connection.getResponseCode() > 401 && connection.getResponseCode() < 500)
                    {
                        return new WebServiceResponse<>(serviceDescriptor, new WebServiceFailedException(WebClientConnectionError));
                    }
                    else if (connection.getResponseCode() >= 500 && connection.getResponseCode() < 600)
                    {
                        return new WebServiceResponse<>(serviceDescriptor, new WebServiceFailedException(WebServerError));
                    }
            }
            return new WebServiceResponse<>(serviceDescriptor, new WebServiceFailedException(WebUnknownError));
        }
        catch(WebServiceFailedException e)
        {
            // Failures raised by the descriptor while writing the body or parsing the response are
            // passed through unchanged.
            return new WebServiceResponse<>(serviceDescriptor, e);
        }
        catch(SSLException sslEx)
        {
            return new WebServiceResponse<>(serviceDescriptor, new WebServiceFailedException(WebSecurityError, sslEx));
        }
        catch(MalformedURLException | RuntimeException | VirtualMachineError e)
        {
            return new WebServiceResponse<>(serviceDescriptor, new WebServiceFailedException(WebClientError, e));
        }
        catch(IOException ioEx)
        {
            return new WebServiceResponse<>(serviceDescriptor, new WebServiceFailedException(WebClientConnectionError, ioEx));
        }
        finally
        {
            // Runs after the return value is computed. On a redirect the inner call disconnects
            // its own connection and this call disconnects the first one.
            if(connection != null)
            {
                connection.disconnect();
            }
        }
    }

    /**
     * Holds either a parsed object or a failure; each constructor sets one of them and leaves the
     * other null.
     */
    static class WebServiceResponse<T>
    {
        private T _responseObject;
        private IWebServiceTaskDescriptor<T> _service;
        private WebServiceFailedException _webServiceFailedException;

        WebServiceResponse(IWebServiceTaskDescriptor<T> service, WebServiceFailedException exception)
        {
            _service = service;
            _webServiceFailedException = exception;
        }

        WebServiceResponse(IWebServiceTaskDescriptor<T> service, T responseObject)
        {
            _service = service;
            _responseObject = responseObject;
        }

        T getResponseObject()
        {
            return _responseObject;
        }

        IWebServiceTaskDescriptor<T> getService()
        {
            return _service;
        }

        /**
         * Returns an empty string when the response carries no failure.
         */
        String getMessage()
        {
            if (_webServiceFailedException != null)
            {
                return _webServiceFailedException.getMessage();
            }

            return "";
        }

        public WebServiceFailedException getError()
        {
            return _webServiceFailedException;
        }
    }

    private void setRequestBody(HttpURLConnection connection, IWebServiceTaskDescriptor<T> serviceDescriptor) throws IOException, WebServiceFailedException
    {
        if (serviceDescriptor.hasPostBody())
        {
            connection.setDoOutput(true);
            // Fixed-length mode must be set before getOutputStream, and the descriptor is then
            // expected to write exactly getRequestLength bytes.
            connection.setFixedLengthStreamingMode(serviceDescriptor.getRequestLength());
            OutputStream os = connection.getOutputStream();
            serviceDescriptor.populateRequestContent(os);
        }
    }

    private String setQueryParams(String baseUrl, IWebServiceTaskDescriptor<T> serviceDescriptor)
    {
        Uri.Builder builder = new Uri.Builder();
        // The whole base URL, scheme and host included, is set as the encoded path of a builder
        // with no scheme. toString then gives the base text followed by the descriptor's already
        // encoded query.
        builder.encodedPath(baseUrl);
        builder.encodedQuery(serviceDescriptor.getQueryParams());
        return builder.build().toString();
    }

    @Override
    protected void onPostExecute(WebServiceResponse<T> response)
    {
        // AsyncTask calls this on the UI thread, so the descriptor callbacks run there.
        IWebServiceTaskDescriptor<T> service = response.getService();
        T responseObject = response.getResponseObject();
        // Success responses are only built with a non-null object by handleSuccessfulResponse, so
        // when the object is null the error field is set.
        if (responseObject != null)
        {
            service.onComplete(response.getResponseObject());
        }
        else
        {
            service.onError(response.getError());
        }
    }

    private WebServiceResponse<T> handleSuccessfulResponse(HttpURLConnection connection, IWebServiceTaskDescriptor<T> serviceDescriptor) throws IOException, WebServiceFailedException
    {
        InputStream is = connection.getInputStream();
        // The response headers are passed along with the body stream; a null result is treated as
        // a parse failure.
        T response = serviceDescriptor.handleResponseContent(is, connection.getHeaderFields());

        if (response == null)
        {
            return new WebServiceResponse<>(serviceDescriptor, new WebServiceFailedException(ResponseParsingError));
        }
        else
        {
            return new WebServiceResponse<>(serviceDescriptor, response);
        }
    }

    private void setRequestHeaders(HttpURLConnection connection, IWebServiceTaskDescriptor<T> serviceDescriptor)
    {
        // The fixed headers are added first. addRequestProperty appends rather than replaces, so a
        // descriptor header with the same name adds a second value.
        connection.addRequestProperty(REQUESTED_WITH_HEADER, "Android");
        connection.addRequestProperty(COPYRIGHT_HEADER, COPYRIGHT_VALUE);
        HashMap<String, String> headers = serviceDescriptor.getRequestHeaders();
        if (headers != null)
        {
            for (String key : headers.keySet())
            {
                connection.addRequestProperty(key, headers.get(key));
            }
        }
    }
}

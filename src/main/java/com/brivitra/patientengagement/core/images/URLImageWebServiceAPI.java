/*
 * Builds a plain GET request for an image URL, whose response ImageResponseProcessor decodes into
 * a bitmap scaled towards the desired size. A single lazily created instance is shared through
 * getApi.
 */
package com.brivitra.patientengagement.core.images;

import android.util.Size;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.BitmapUtil;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;

/**
 * Gets an image by its URL, decoded towards the desired size.
 */
public class URLImageWebServiceAPI {
    private static URLImageWebServiceAPI _instance;

    public static URLImageWebServiceAPI getApi() {
        if (_instance == null) {
            _instance = new URLImageWebServiceAPI();
        }
        return _instance;
    }

    /**
     * desiredSize may be null and is handed to ImageResponseProcessor unchanged. Apart from the
     * processors, only the user agent is set, with no authorization or extra headers.
     */
    public WebService<BitmapUtil.DecodedBitmap> getURLPhoto(String url, @Nullable Size desiredSize) {
        WebService<BitmapUtil.DecodedBitmap> service = new WebService<>(true);
        service.setUrl(url);
        service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.Get));
        service.setResponseProcessor(new ImageResponseProcessor(desiredSize));
        return service;
    }
}

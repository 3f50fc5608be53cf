/*
 * Keeps one URL string per UrlType in a shared, lazily created instance and turns it into a
 * java.net.URL on request.
 */
package com.brivitra.patientengagement.core.webservice;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides a simplified means of storing and accessing the urls used for webservice requests.
 */
public class UrlProvider {

    private final Map<UrlType, String> _urls = new HashMap<>();

    private static UrlProvider _instance;

    public static UrlProvider getInstance(){
        if (_instance == null) {
            _instance = new UrlProvider();
        }
        return _instance;
    }

    private UrlProvider(){

    }

    public void setUrl(UrlType type, String url){
        _urls.put(type, url);
    }

    public String getUrlString(UrlType type){
        return _urls.get(type);
    }

    /**
     * Returns null when no string is stored for the type, when the string is blank, or when the
     * URL constructor rejects it as malformed, so callers must check for null before use.
     */
    public URL getUrl(UrlType type){
        URL result = null;
        String urlString =  getUrlString(type);
        if(!StringUtils.isNullOrWhiteSpace(urlString)){
            try {
                result = new URL(urlString);
            } catch (MalformedURLException e) {
            }
        }
        return result;
    }

}

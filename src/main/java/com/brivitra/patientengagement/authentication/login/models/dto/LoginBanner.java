/*
 * Flattens parsed LoginMessageData into an object Gson can serialize, resolving the localized name
 * once for one language. The JSON keys come from the annotations, so getImageUrl returns IconUrl
 * and getUrl returns Uri. messageData must carry a Name, because getName() is dereferenced
 * directly.
 */
package com.brivitra.patientengagement.authentication.login.models.dto;

import com.brivitra.patientengagement.authentication.login.models.xml.LoginMessageData;
import com.google.gson.annotations.SerializedName;

public class LoginBanner {
    @SerializedName("Name")
    private final String name;
    @SerializedName("Uri")
    private final String uri;
    @SerializedName("IconUrl")
    private final String iconUrl;

    public LoginBanner(LoginMessageData messageData, String language) {
        this.name = messageData.getName().getText(language);
        this.uri = messageData.getUri();
        this.iconUrl = messageData.getIconUrl();
    }

    public String getImageUrl() {
        return iconUrl;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return uri;
    }
}

/*
 * A LoginBanner built from parsed message data that adds nothing to its base class.
 */
package com.brivitra.patientengagement.authentication.login.models.dto;

import com.brivitra.patientengagement.authentication.login.models.xml.LoginMessageData;

public class BannerFeature extends LoginBanner {
    public BannerFeature(LoginMessageData messageData, String language) {
        super(messageData, language);
    }
}

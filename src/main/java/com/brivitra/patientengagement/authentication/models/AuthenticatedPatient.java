/*
 * Builds the signed-in patient from an authentication response, with the phonebook entry as a
 * fallback for the service URL. Name, color, photo and URL answers are worked out on each call
 * from the stored response. The one exception is the photo: it is decoded from Base64 once and
 * then cached. Colors come from the theme in the AuthenticationSession singleton, picked by the
 * response's color index.
 */
package com.brivitra.patientengagement.authentication.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import com.brivitra.patientengagement.authentication.session.AuthenticationSession;
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.ErrorUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.List;

/**
 * AuthenticatedPatient is the patient built from the authentication response.
 */
public class AuthenticatedPatient implements IPEPatient, IPEPatientIndex {

    /**
     * The response supplies nearly every value. The phonebook entry is only used when the response
     * has no home URL.
     */
    private AuthenticateResponse authenticateResponse;
    private IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry;

    //Cached decoded photo
    private Bitmap photoCache;

    /**
     * Copied from the response at construction and returned both as the identifier and as the
     * WPRID.
     */
    private String accountId;

    public AuthenticatedPatient(AuthenticateResponse authenticateResponse, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry) {
        this.authenticateResponse = authenticateResponse;
        this.phonebookEntry = phonebookEntry;
        this.accountId = authenticateResponse.getAccountID();
    }

    /**
     * The decoded bitmap is cached on the first successful decode. If the Base64 text is blank, or
     * BitmapFactory cannot decode the bytes and returns null, the cache stays null and the decode
     * is tried again on the next call. Malformed Base64 makes Base64.decode throw
     * IllegalArgumentException.
     */
    private Bitmap decodePhotoBitmap() {
        if (photoCache != null) {
            return photoCache;
        }

        if (!StringUtils.isNullOrWhiteSpace(authenticateResponse.getPhotoBase64())) {
            byte[] imageBytes = Base64.decode(authenticateResponse.getPhotoBase64(), Base64.DEFAULT);
            photoCache = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        }

        return photoCache;
    }

    @Override
    public List<? extends IPEAlert> getAlerts() {
        ErrorUtil.throwInternalAppNotImplementedError();
        return null;
    }

    @Override
    public int getColor(Context context) {
        // With a theme, the color index picks a branded person color. With no theme, a fixed
        // fallback color is returned.
        IPETheme theme = AuthenticationSession.getInstance().getTheme();

        if (theme != null) {
            IPETheme.BrandedColor color;
            // Indexes 1 to 7 map to PERSON_COLOR_1 to PERSON_COLOR_7, so an index of 4 gives
            // PERSON_COLOR_4. Any other index, such as 0, 8 or a negative one, falls back to
            // PERSON_COLOR_1.
            switch(authenticateResponse.getColorIndex()) {
                case 1:
                    color = IPETheme.BrandedColor.PERSON_COLOR_1;
                    break;
                case 2:
                    color = IPETheme.BrandedColor.PERSON_COLOR_2;
                    break;
                case 3:
                    color = IPETheme.BrandedColor.PERSON_COLOR_3;
                    break;
                case 4:
                    color = IPETheme.BrandedColor.PERSON_COLOR_4;
                    break;
                case 5:
                    color = IPETheme.BrandedColor.PERSON_COLOR_5;
                    break;
                case 6:
                    color = IPETheme.BrandedColor.PERSON_COLOR_6;
                    break;
                case 7:
                    color = IPETheme.BrandedColor.PERSON_COLOR_7;
                    break;
                default:
                    color = IPETheme.BrandedColor.PERSON_COLOR_1;
            }

            return theme.getBrandedColor(context, color);

        }

        return Color.parseColor("#3a9be5");
    }

    @Override
    public String getFullname() {
        // Uses the preferred name when it has visible text, and otherwise the legal name, which
        // may itself be null.
        if (!StringUtils.isNullOrWhiteSpace(authenticateResponse.getName())) {
            return authenticateResponse.getName();
        }

        return authenticateResponse.getLegalName();
    }

    @Override
    public String getIdentifier() {
        return accountId;
    }

    /**
     * Gets the nickname for the AuthenticatedPatient object
     * @return authenticateResponse#getDisplayName() if the name is not empty, or #getFullname() otherwise.
     */
    @Override
    public String getNickname() {
        if (!StringUtils.isNullOrWhiteSpace(authenticateResponse.getDisplayName())) {
            return authenticateResponse.getDisplayName();
        }

        return getFullname();
    }

    @Override
    public String getNickname(Context context, boolean b) {
        ErrorUtil.throwInternalAppNotImplementedError();
        return null;
    }

    @Override
    public String getNowContextId() {
        return authenticateResponse.getNowContextID();
    }

    @Override
    public int getPatientIndex() {
        // Only the patient-flagged login gets index 0. Any other login gets -1.
        return authenticateResponse.isPatient() ? 0 : -1;
    }

    @Override
    public Bitmap getPhoto(Context context) {
        return getPhoto(context, true);
    }

    @Override
    public Bitmap getPhoto(Context context, boolean retrieveWithInitialsIfPhotoNotAvailable) {
        // In initials mode, the avatar is 150 dp converted to pixels, with the fraction cut off by
        // the int cast. The possibly null decoded photo is passed along with the patient's color
        // and nickname, so the initials are drawn from the same nickname chain shown above.
        if (retrieveWithInitialsIfPhotoNotAvailable) {
            float avatarSize = 150;
            int sizeInPx = (int) UiUtil.convertDPtoPX(context, avatarSize);

            return UiUtil.getImageWithInitials(context, decodePhotoBitmap(), getColor(context), getNickname(), sizeInPx);
        }
        // Without initials, the raw decoded photo is returned, which is null when none is
        // available.
        return decodePhotoBitmap();
    }

    @Override
    public int getTextColor(Context context) {
        IPETheme theme = AuthenticationSession.getInstance().getTheme();

        if (theme != null) {
            IPETheme.BrandedColor color;
            // Uses the same index rules as getColor, but picks from the PERSON_TEXT_COLOR set.
            // With no theme, it falls back to the same fixed color as getColor.
            switch(authenticateResponse.getColorIndex()) {
                case 1:
                    color = IPETheme.BrandedColor.PERSON_TEXT_COLOR_1;
                    break;
                case 2:
                    color = IPETheme.BrandedColor.PERSON_TEXT_COLOR_2;
                    break;
                case 3:
                    color = IPETheme.BrandedColor.PERSON_TEXT_COLOR_3;
                    break;
                case 4:
                    color = IPETheme.BrandedColor.PERSON_TEXT_COLOR_4;
                    break;
                case 5:
                    color = IPETheme.BrandedColor.PERSON_TEXT_COLOR_5;
                    break;
                case 6:
                    color = IPETheme.BrandedColor.PERSON_TEXT_COLOR_6;
                    break;
                case 7:
                    color = IPETheme.BrandedColor.PERSON_TEXT_COLOR_7;
                    break;
                default:
                    color = IPETheme.BrandedColor.PERSON_TEXT_COLOR_1;
            }

            return theme.getBrandedColor(context, color);

        }

        return Color.parseColor("#3a9be5");
    }

    @Override
    public String getWPRID() {
        return accountId;
    }

    @Override
    public String getWebServiceUrl(UrlType urlType) {
        // Only the Interconnect URL type is served. The response's home URL wins when it is not
        // blank, the phonebook URL is used otherwise, and every other URL type gets null.
        if (urlType == UrlType.Interconnect) {
            if (!StringUtils.isNullOrWhiteSpace(authenticateResponse.getHomeUrl())) {
                return authenticateResponse.getHomeUrl();
            }

            return phonebookEntry.getUrl();
        }
        return null;
    }

    @Override
    public boolean hasSecurityPoint(String securityPoint) {
        // A security point counts as granted only when its string is an exact entry in the
        // response's enabled-feature list.
        return authenticateResponse.getFeatureInformation().getEnabledFeatures().contains(securityPoint);
    }

    @Override
    public boolean isAdmitted() {
        return authenticateResponse.isAdmitted();
    }

    @Override
    public boolean isInED() {
        return authenticateResponse.isInED();
    }

    @Override
    public void setNowContextId(String s) {
        ErrorUtil.throwInternalAppNotImplementedError();
    }

    @Override
    public void updateColorIndex(int i) {
        ErrorUtil.throwInternalAppNotImplementedError();
    }

    @Override
    public void updateNickname(String s) {
        ErrorUtil.throwInternalAppNotImplementedError();
    }

    @Override
    public void updatePhoto(Bitmap bitmap) {
        ErrorUtil.throwInternalAppNotImplementedError();
    }
}

/*
 * Represents the signed-in account as an IPEUser, built from an authentication response and a
 * phonebook entry. App id, device id and locale are looked up through ComponentAPIProvider. The
 * patient comes from the AuthenticationSession singleton, and the nickname and security checks are
 * handed on to that patient. The ticket is kept in a TicketHolder, and the web-service token is
 * built from it. Expiry is measured from when the object was constructed.
 */
package com.brivitra.patientengagement.authentication.models;

import android.content.Context;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.authentication.session.AuthenticationSession;
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.utilities.ErrorUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.Date;

/**
 * AuthenticatedUser is the IPEUser implementation of the session
 */
public class AuthenticatedUser implements IPEUser {

    IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry;
    AuthenticateResponse authenticateResponse;
    TicketHolder ticketHolder;
    /**
     * Set once at construction. isTimeout counts from this moment, and setToken does not move it.
     */
    Date createdAt;

    public AuthenticatedUser(AuthenticateResponse authenticateResponse, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry) {
        this.authenticateResponse = authenticateResponse;
        this.phonebookEntry = phonebookEntry;
        // TicketHolder encrypts the ticket at this point when the response's method calls for
        // AES128, so the holder only ever keeps the stored form.
        this.ticketHolder = new TicketHolder(authenticateResponse.getTicket(), authenticateResponse.getMethod());
        this.createdAt = new Date();

    }

    @Override
    public String getAppID() {
        // Returns null when no Application component is registered with the provider.
        IApplicationComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);

        if (api != null) {
            return api.getApplicationId();
        }

        return null;
    }

    @Override
    public int getColor(Context context) {
        ErrorUtil.throwInternalAppNotImplementedError();
        return 0;
    }

    @Override
    public String getDeviceID() {
        IApplicationComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);

        if (api != null) {
            return api.getDeviceId();
        }

        return null;
    }

    @Override
    public String getFullname() {
        //same as display name on auth response
        return authenticateResponse.getDisplayName();
    }

    @Override
    public String getIdentifier() {
        // The account id serves as the user identifier, the same value the patient uses.
        return authenticateResponse.getAccountID();
    }

    @Override
    public String getLocaleString() {
        // Returns null when no MyChartRef component is registered.
        IMyChartRefComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);

        if (api != null) {
            return api.getLanguageString();
        }

        return null;
    }

    /**
     * @return The IPEPatient's nickname, or null if no patient.
     */
    @Override
    public String getNickname() {
        // The nickname belongs to the session's current patient, so it changes whenever that
        // patient changes.
        IPEPatient patient = getPatient();

        if (patient != null) {
            return patient.getNickname();
        }

        return null;
    }

    @Override
    public String getNickname(Context context, boolean b) {
        ErrorUtil.throwInternalAppNotImplementedError();
        return null;
    }

    @Override
    public IPEPatient getPatient() {
        return AuthenticationSession.getInstance().getPatientInfo();
    }

    @Override
    public Bitmap getPhoto(Context context) {
        ErrorUtil.throwInternalAppNotImplementedError();
        return null;
    }

    @Override
    public Bitmap getPhoto(Context context, boolean retrieveWithInitialsIfPhotoNotAvailable) {
        ErrorUtil.throwInternalAppNotImplementedError();
        return null;
    }

    @Override
    public String getToken(TokenType tokenType) {
        if (tokenType == TokenType.MyChart) {
            // The token is the username, the stored (possibly encrypted) ticket and the encryption
            // method's numeric value, separated by colons. For example, user1 with ticket abc and
            // a method value of 1 gives "user1:abc:1". Other token types get null.
            return String.format( "%s:%s:%s", authenticateResponse.getAuthUsername(), ticketHolder.getTicket(), Integer.valueOf(ticketHolder.getEncryptionMethod().getValue()));
        }
        return null;
    }

    @Override
    public String getUsername() {
        return authenticateResponse.getAuthUsername();
    }

    @Override
    public String getWebServiceUrl(UrlType urlType) {
        // Uses the same rule as the patient: the non-blank home URL, otherwise the phonebook URL,
        // and null for any type except Interconnect.
        if (urlType == UrlType.Interconnect) {
            if (!StringUtils.isNullOrWhiteSpace(authenticateResponse.getHomeUrl())) {
                return authenticateResponse.getHomeUrl();
            }

            return phonebookEntry.getUrl();
        }
        return null;
    }

    @Override
    public boolean hasSecurityPoint(String s) {
        // With no session patient, every security point is denied.
        if (getPatient() != null) {
            return getPatient().hasSecurityPoint(s);
        }

        return false;
    }

    @Override
    public boolean isTimeout() {
        //Expire one minute before the ticket timeout
        long ticketTimeInMilliseconds = authenticateResponse.getTicketTimeout() - 60000;

        Date endDate = new Date();
        endDate.setTime(createdAt.getTime() + ticketTimeInMilliseconds);

        return new Date().after(endDate);
    }

    @Override
    public void setToken(String s, TokenType tokenType) {
        // Only MyChart tokens are stored, and they go through TicketHolder so they are encrypted
        // the same way as the first ticket. Any other token type is ignored.
        if (tokenType == TokenType.MyChart) {
            ticketHolder.setTicket(s);
        }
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

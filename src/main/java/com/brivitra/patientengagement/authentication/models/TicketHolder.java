package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.core.utilities.EncryptionUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 *  TicketHolder holds a ticket and an encryption method.
 */
public class TicketHolder {

    private String ticket;
    private AuthenticateResponse.TicketEncryptionMethod encryptionMethod;

    public TicketHolder(String ticket, AuthenticateResponse.TicketEncryptionMethod encryptionMethod) {
        // The method is set first because setTicket depends on it; a blank ticket is never stored
        // and stays null.
        this.encryptionMethod = encryptionMethod;

        if (!StringUtils.isNullOrWhiteSpace(ticket)) {
            setTicket(ticket);
        }
    }


    /**
     * Gets the TicketEncryptionMethod
     * @return the TicketEncryptionMethod for the current ticket.
     */
    public AuthenticateResponse.TicketEncryptionMethod getEncryptionMethod() {
        return encryptionMethod;
    }


    /**
     * Sets the ticket, encrypting it if necessary.
     * @param ticket : The unencrypted ticket.
     */
    public void setTicket(String ticket) {
        // Encrypts only for AES128; any other method stores the ticket as given.
        this.ticket = encryptionMethod == AuthenticateResponse.TicketEncryptionMethod.AES128_ENCRYPTION ? EncryptionUtil.encrypt(ticket, EncryptionUtil.WP_SCRAMBLE_KEY) : ticket;
    }


    /**
     * Returns the ticket, encrypted if the encryption method requires it.
     * @return The stored ticket.
     */
    public String getTicket() { return ticket; }
}

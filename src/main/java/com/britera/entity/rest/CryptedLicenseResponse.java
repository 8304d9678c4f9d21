package com.britera.entity.rest;

import com.britera.entity.rest.response.Response;

/**
 * The server's answer holding the encrypted license text.
 */
public class CryptedLicenseResponse extends Response {

    /**
     * Jackson fills it from the cryptedLicense property; if the property is missing, it stays
     * null.
     */
    private String cryptedLicense;

    public String getCryptedLicense() {
        return cryptedLicense;
    }

    public void setCryptedLicense(String cryptedLicense) {
        this.cryptedLicense = cryptedLicense;
    }
}

/*
 * Response pairing an issued license, which binds a license to a hardware serial, with the license
 * record itself; a field stays null when the JSON lacks it.
 */
package com.britera.entity.rest.response;

import com.britera.entity.db.IssuedLicense;
import com.britera.entity.db.License;

/**
 * An issued license together with its license.
 */
public class ResponseIssuedLicense extends Response {

    private IssuedLicense issuedLicense;
    private License license;

    public IssuedLicense getIssuedLicense() {
        return issuedLicense;
    }

    public void setIssuedLicense(IssuedLicense issuedLicense) {
        this.issuedLicense = issuedLicense;
    }

    public License getLicense() {
        return license;
    }

    public void setLicense(License license) {
        this.license = license;
    }
}

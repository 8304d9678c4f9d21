package com.britera.entity.rest.response;

import com.britera.entity.db.License;

/**
 * The server's answer holding the license it added.
 */
public class ResponseLicense extends Response {

    /**
     * The tests take the added license, with its server id, from here.
     */
    private License license;

    public License getLicense() {
        return license;
    }

    public void setLicense(License license) {
        this.license = license;
    }
}

/*
 * Immutable pair naming the license and the usage to record for it, written to JSON through its
 * getters; the test passes a new LicenseUsage whose id is 0.
 */
package com.britera.entity.rest.request;

import com.britera.entity.db.License;
import com.britera.entity.db.LicenseUsage;

/**
 * Request to record a usage of a license.
 */
public class RequestLicenseUsage {

    private final License license;
    private final LicenseUsage licenseUsage;

    public RequestLicenseUsage(License license, LicenseUsage licenseUsage) {
        this.license = license;
        this.licenseUsage = licenseUsage;
    }

    public License getLicense() {
        return license;
    }

    public LicenseUsage getLicenseUsage() {
        return licenseUsage;
    }
}

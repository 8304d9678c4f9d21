package com.britera.entity.rest.request;

/**
 * Request for the license with the given license number.
 */
public class RequestLicenseNumber {

    /**
     * The tests use "LN-" plus the product id, e.g. LN-7.
     */
    private final String licenseNumber;

    public RequestLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }
}

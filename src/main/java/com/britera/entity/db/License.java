/*
 * License record mapped to and from JSON by the REST clients; the test sets licenseNumber and
 * product before adding it to a customer, then reads the id from the license returned.
 */
package com.britera.entity.db;

import java.util.Date;

/**
 * A license of a product, valid until its due date in UTC.
 */
public class License {

    private int id;
    private String licenseNumber;
    private Product product;
    /**
     * Date holds an instant with no zone, so UTC matters only when it is formatted or compared
     * with local dates.
     */
    private Date licenseValidDateUTC;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public Date getLicenseValidDateUTC() {
        return licenseValidDateUTC;
    }

    public void setLicenseValidDateUTC(Date licenseValidDateUTC) {
        this.licenseValidDateUTC = licenseValidDateUTC;
    }
}

/*
 * Immutable license and customer pair sent as one request body; the test pairs a new License
 * carrying number and product with a blank Customer whose id is 0.
 */
package com.britera.entity.rest.request;

import com.britera.entity.db.Customer;
import com.britera.entity.db.License;

/**
 * Request to add a license to a customer.
 */
public class RequestLicenseCustomer {

    private final License license;
    private final Customer customer;

    public RequestLicenseCustomer(License license, Customer customer) {
        this.license = license;
        this.customer = customer;
    }

    public License getLicense() {
        return license;
    }

    public Customer getCustomer() {
        return customer;
    }
}

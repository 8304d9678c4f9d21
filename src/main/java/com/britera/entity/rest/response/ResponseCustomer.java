/*
 * Response carrying a customer; the test takes the created customer's id from it to look up the
 * verification code.
 */
package com.britera.entity.rest.response;

import com.britera.entity.db.Customer;

/**
 * The server's answer holding a customer.
 */
public class ResponseCustomer extends Response {

    private Customer customer;

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }
}

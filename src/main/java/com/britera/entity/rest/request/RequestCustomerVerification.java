package com.britera.entity.rest.request;

import com.britera.entity.db.Customer;

/**
 * Request to verify a customer with the code sent to him.
 */
public class RequestCustomerVerification {

    private final Customer customer;
    /**
     * The tests expect a wrong code to make verify return null, and the code the server gives to
     * return the customer.
     */
    private final String verificationCode;

    public RequestCustomerVerification(Customer customer, String verificationCode) {
        this.customer = customer;
        this.verificationCode = verificationCode;
    }

    public Customer getCustomer() {
        return customer;
    }

    public String getVerificationCode() {
        return verificationCode;
    }
}

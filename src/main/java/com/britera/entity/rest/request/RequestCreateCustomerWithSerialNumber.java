/*
 * Immutable pair sent as one request body; Jackson can write it through the getters but, lacking a
 * no-argument constructor or an annotated creator, could not read it back.
 */
package com.britera.entity.rest.request;

import com.britera.entity.db.Customer;
import com.britera.entity.db.SerialNumber;

/**
 * Request to create a customer who owns the given serial number.
 */
public class RequestCreateCustomerWithSerialNumber {

    private final Customer customer;
    private final SerialNumber serialNumber;

    public RequestCreateCustomerWithSerialNumber(Customer customer, SerialNumber serialNumber) {
        this.customer = customer;
        this.serialNumber = serialNumber;
    }

    public Customer getCustomer() {
        return customer;
    }

    public SerialNumber getSerialNumber() {
        return serialNumber;
    }
}

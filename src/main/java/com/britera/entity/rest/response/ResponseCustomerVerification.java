package com.britera.entity.rest.response;

/**
 * The server's answer concerning the verification of a customer.
 */
public class ResponseCustomerVerification extends Response {
}

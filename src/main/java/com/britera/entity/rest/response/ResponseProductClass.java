package com.britera.entity.rest.response;

/**
 * The server's answer concerning a product class.
 */
public class ResponseProductClass extends Response {
}

package com.britera.entity.rest.response;

/**
 * The server's answer concerning a product.
 */
public class ResponseProduct extends Response {
}

package com.britera.entity.rest.response;

/**
 * The server's answer concerning a purchase.
 */
public class ResponsePurchase extends Response {
}

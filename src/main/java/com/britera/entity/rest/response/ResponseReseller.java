package com.britera.entity.rest.response;

/**
 * The server's answer concerning a reseller.
 */
public class ResponseReseller extends Response {
}

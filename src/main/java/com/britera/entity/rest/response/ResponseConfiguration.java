package com.britera.entity.rest.response;

/**
 * The server's answer concerning a configuration.
 */
public class ResponseConfiguration extends Response {
}

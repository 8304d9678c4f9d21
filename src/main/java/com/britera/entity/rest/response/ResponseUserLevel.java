package com.britera.entity.rest.response;

/**
 * The server's answer concerning a user level.
 */
public class ResponseUserLevel extends Response {
}

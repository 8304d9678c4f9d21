package com.britera.entity.exception;

/**
 * The user is not known to the server.
 */
public class UserNotFoundException extends Exception {
}

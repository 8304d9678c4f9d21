package com.britera.entity.exception;

/**
 * The user to register is already known to the server.
 */
public class AlreadyRegisteredUserException extends Exception {
}

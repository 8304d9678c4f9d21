package com.britera.entity.exception;

/**
 * The license is not valid.
 */
public class LicenseInvalidException extends Exception {
}

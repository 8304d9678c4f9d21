package com.britera.entity.exception;

/**
 * The customer is known, but not verified yet.
 */
public class CustomerVerificationNeededException extends Exception {
}

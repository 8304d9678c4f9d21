package com.britera.entity.rest.response;

/**
 * The server's answer concerning a license type.
 */
public class ResponseLicenseType extends Response {
}

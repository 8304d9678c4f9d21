package com.britera.entity.rest.response;

/**
 * The server's answer concerning the activation of a serial number.
 */
public class ResponseSerialActivation extends Response {
}

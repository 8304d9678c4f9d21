/*
 * Wraps the serial text alone so it travels as a JSON object with one serialNumber property.
 */
package com.britera.entity.rest.request;

/**
 * Request to activate a serial number.
 */
public class RequestSerialActivation {

    private final String serialNumber;

    public RequestSerialActivation(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}

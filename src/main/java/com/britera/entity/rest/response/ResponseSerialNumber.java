/*
 * Response carrying one serial record, whose serialNumber text the caller reads; the field stays
 * null if the answer holds none.
 */
package com.britera.entity.rest.response;

import com.britera.entity.db.SerialNumber;

/**
 * The server's answer holding a serial number.
 */
public class ResponseSerialNumber extends Response {

    private SerialNumber serialNumber;

    public SerialNumber getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(SerialNumber serialNumber) {
        this.serialNumber = serialNumber;
    }
}

package com.britera.entity.db;

/**
 * A serial number, the text that activates a product or creates a customer.
 */
public class SerialNumber {

    private int id;
    /**
     * Null when the server sends none; the tests expect text for a product that was added.
     */
    private String serialNumber;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}

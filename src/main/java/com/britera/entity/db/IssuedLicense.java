package com.britera.entity.db;

/**
 * A license issued to the machine with the given hardware serial.
 */
public class IssuedLicense {

    /**
     * Plain data object; Jackson fills it through the no-arg constructor and the setters.
     */
    private int id;
    private String hardwareSerial;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHardwareSerial() {
        return hardwareSerial;
    }

    public void setHardwareSerial(String hardwareSerial) {
        this.hardwareSerial = hardwareSerial;
    }
}

package com.britera.entity.rest;

/**
 * Username and password of a user, with the hardware serial of the machine logging in.
 */
public class UserLogin {

    private String username;
    /**
     * Kept as plain text and serialized as plain text in the request body.
     */
    private String password;
    /**
     * Left null unless it is set; the example and the tests log in without it.
     */
    private String hardwareSerial;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getHardwareSerial() {
        return hardwareSerial;
    }

    public void setHardwareSerial(String hardwareSerial) {
        this.hardwareSerial = hardwareSerial;
    }
}

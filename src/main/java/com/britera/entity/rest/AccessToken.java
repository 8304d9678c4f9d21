package com.britera.entity.rest;

import java.util.Date;

/**
 * Token of a logged in user, sent with every call as the AccessToken header.
 */
public class AccessToken {

    private String value;
    private Date validTo;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Date getValidTo() {
        return validTo;
    }

    public void setValidTo(Date validTo) {
        this.validTo = validTo;
    }

    /**
     * Check if the token may still be used.
     * @return true while validTo lies ahead.
     */
    public boolean isValid() {
        // Measured against the local clock; a missing validTo counts as expired, and after is
        // strict, so a validTo equal to now is no longer valid.
        return validTo != null && validTo.after(new Date());
    }
}

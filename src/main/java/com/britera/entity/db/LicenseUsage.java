package com.britera.entity.db;

/**
 * One recorded use of a license.
 */
public class LicenseUsage {

    /**
     * The tests record a new LicenseUsage, with id 0, against a license.
     */
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}

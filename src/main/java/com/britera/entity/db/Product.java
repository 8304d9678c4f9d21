package com.britera.entity.db;

/**
 * A product that is licensed under a license type.
 */
public class Product {

    private int id;
    /**
     * The example sets a type read back from the server, so the type's id is filled.
     */
    private LicenseType licenseType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public LicenseType getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(LicenseType licenseType) {
        this.licenseType = licenseType;
    }
}

package com.britera.client;

/**
 * Callback for the results of a license check
 */
public abstract class LicenseNotificationListener {

    /**
     * Exactly one of these is called for each outcome of a check.
     */
    public abstract void licenseValid();

    public abstract void licenseInvalid();

    public abstract void licenseOverdue();


}

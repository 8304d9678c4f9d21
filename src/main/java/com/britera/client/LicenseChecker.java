/*
 * Checks a license on a timer: each run fetches the encrypted license from the server, caches it
 * to an optional file, has the manager decrypt it and tells listeners whether it is valid, overdue
 * or invalid. When the server cannot be reached, the cached file stands in for the fetched
 * license. Call setLicenceCacheFile before start for caching to apply. Checks and listener
 * callbacks run on the timer's own thread.
 */
package com.britera.client;

import com.britera.entity.db.License;
import com.britera.entity.exception.LicenseInvalidException;
import com.britera.entity.exception.NotConnectedException;
import com.britera.entity.exception.UnAuthorizedException;
import com.britera.entity.rest.CryptedLicenseResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public class LicenseChecker {

    /**
     * Non-null exactly while checks are scheduled; stop sets it back to null, which is what
     * isRunning reports.
     */
    private Timer refreshTimer;
    private ArrayList<LicenseNotificationListener> notifications = new ArrayList<LicenseNotificationListener>();
    private BriteraManager briteraManager;
    private License currentLicense;
    private CryptedLicenseResponse cryptedLicense = null;
    private Logger logger = Logger.getLogger(this.getClass().getName());
    private File licenseCacheFile;

    public LicenseChecker(BriteraManager briteraManager) {
        this.briteraManager = briteraManager;
    }

    /**
     * The first check runs immediately, then repeats every reCheckEveryMillis; Timer.schedule
     * rejects a period of zero or less.
     */
    public void start(long reCheckEveryMillis, License currentLicense) {
        this.currentLicense = currentLicense;
        refreshTimer = new Timer("LT");

        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                checkLicense();
            }
        };

        refreshTimer.schedule(tt, 0, reCheckEveryMillis); // Start instantly
    }

    /**
     * Reuses the license passed to the last start, so start must have been called before.
     */
    public void restart(int reCheckEveryMillis) {
        stop();
        start(reCheckEveryMillis, currentLicense);
    }

    public void stop() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
    }

    public boolean isRunning() {
        return refreshTimer != null;
    }

    private void checkLicense() {
        try {
            // A successful fetch overwrites the cache file, keeping it the latest server copy for
            // offline runs.
            cryptedLicense = briteraManager.getLicenseRest().getLicense(currentLicense);
            if (licenseCacheFile != null) {
                try {
                    FileUtils.writeStringToFile(licenseCacheFile, cryptedLicense.getCryptedLicense(), "UTF-8");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (UnAuthorizedException e) {
            logger.log(Level.SEVERE, "" + e);
        } catch (LicenseInvalidException e) {
            fireLicenseInvalid();
            return;
        } catch (NotConnectedException e) {

            // Offline, a fresh response replaces the last one and takes its text from the cache
            // file only when that file is set and readable.
            try {
                cryptedLicense = new CryptedLicenseResponse();
                if (licenseCacheFile != null && licenseCacheFile.canRead()) {
                    cryptedLicense.setCryptedLicense(FileUtils.readFileToString(licenseCacheFile, "UTF-8"));
                }
            } catch (IOException e1) {
                // The cache file could not be read
            }

        }

        try {
            // Still null only when no run has stored a response yet, which counts as invalid.
            if (cryptedLicense != null) {

                License decryptedLicense = briteraManager.checkLicense(cryptedLicense.getCryptedLicense());
                if (decryptedLicense != null) {

                    Date dueDate = decryptedLicense.getLicenseValidDateUTC();
                    Date currentDate = new Date();

                    // Valid only while now is strictly before the due date; a due date equal to
                    // now already counts as overdue.
                    if (currentDate.before(dueDate)) {
                        // It is valid
                        fireLicenseValid();
                    } else {
                        // The license valid date has passed
                        fireLicenseOverdue();
                    }

                } else {
                    fireLicenseInvalid();
                }

            } else {
                fireLicenseInvalid();
            }
        } catch (LicenseInvalidException e) {
            fireLicenseInvalid();
        }

    }

    /**
     * Listeners are notified in the order they were added.
     */
    private void fireLicenseInvalid() {
        for (LicenseNotificationListener n : notifications) {
            n.licenseInvalid();
        }
    }

    private void fireLicenseValid() {
        for (LicenseNotificationListener n : notifications) {
            n.licenseValid();
        }
    }

    private void fireLicenseOverdue() {
        for (LicenseNotificationListener n : notifications) {
            n.licenseOverdue();
        }
    }

    /**
     * Adding a listener already present, by equals, is ignored, so each one is called once per
     * check.
     */
    public void addLicenseNotificationCallback(LicenseNotificationListener licenseNotificationListener) {
        if (!notifications.contains(licenseNotificationListener)) {
            notifications.add(licenseNotificationListener);
        }
    }

    public void removeLicenseNotificationCallback(LicenseNotificationListener licenseNotificationListener) {
        if (notifications.contains(licenseNotificationListener)) {
            notifications.remove(licenseNotificationListener);
        }
    }

    public void setLicenceCacheFile(File licenseCacheFile) {
        this.licenseCacheFile = licenseCacheFile;
    }

    public File getLicenseCacheFile() {
        return licenseCacheFile;
    }

    public License getCurrentLicense() {
        return currentLicense;
    }

    /**
     * Needs a check to have stored a response first; before that cryptedLicense is null.
     */
    public String getCryptedLicense() {
        return cryptedLicense.getCryptedLicense();
    }

    /**
     * Writes only to the cache file, which a later check reads only when offline and overwrites
     * after a successful fetch.
     */
    public void setEncryptedLicense(String encryptedLicense) throws IOException {
        FileUtils.writeStringToFile(licenseCacheFile, encryptedLicense, "UTF-8");
    }

}

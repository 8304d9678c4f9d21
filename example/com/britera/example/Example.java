/*
 * Drives the whole client through one BriteraManager, which hands out the REST clients and runs
 * the license check. Calls must come in this order: connect before login, stop the check before
 * logout, and disconnect last. The check reports through listener callbacks, and a latch with a
 * count of one holds main until the first of them arrives.
 */
package com.britera.example;

import com.britera.client.BriteraManager;
import com.britera.client.LicenseNotificationListener;
import com.britera.entity.db.License;
import com.britera.entity.db.LicenseType;
import com.britera.entity.db.Product;
import com.britera.entity.db.SerialNumber;
import com.britera.entity.rest.UserLogin;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Uses the library as an application would, against a server at the default address: connects, logs in, adds a license
 * type and a product, creates a serial for it, checks a license of the product, logs out and disconnects.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        BriteraManager manager = new BriteraManager();
        manager.connect();
        UserLogin login = new UserLogin();
        // Credentials come from the first two arguments, each falling back to "demo" when absent.
        login.setUsername(args.length > 0 ? args[0] : "demo");
        login.setPassword(args.length > 1 ? args[1] : "demo");
        manager.login(login);
        System.out.println("Logged in: " + manager.isLoggedIn());

        LicenseType licenseType = new LicenseType();
        // One hour between license checks, since timerRun counts hours.
        licenseType.setTimerRun(1);
        manager.getLicenseTypeRest().add(licenseType);
        List<LicenseType> licenseTypes = manager.getLicenseTypeRest().getAll();
        Product product = new Product();
        // add returns no record, so the new type is taken as the last entry of getAll, which must
        // list the newest record last.
        product.setLicenseType(licenseTypes.get(licenseTypes.size() - 1));
        manager.getProductRest().add(product);
        List<Product> products = manager.getProductRest().getAll();
        for (Product p : products) {
            System.out.println("Product " + p.getId() + " with license type " + p.getLicenseType().getId()
                    + ", checked every " + p.getLicenseType().getTimerRun() + " hours");
        }
        // Same rule: the product just added is taken as the last one listed.
        product = products.get(products.size() - 1);
        SerialNumber serial = manager.getSerialRest().createSerialForProduct(product);
        System.out.println("Serial for product " + product.getId() + ": " + serial.getSerialNumber());

        License license = new License();
        license.setProduct(product);
        // Whichever callback fires first counts the latch down to zero; later callbacks find it at
        // zero and change nothing.
        CountDownLatch checked = new CountDownLatch(1);
        manager.startLicenseCheck(license, new LicenseNotificationListener() {
            @Override
            public void licenseValid() {
                System.out.println("License check: valid");
                checked.countDown();
            }

            @Override
            public void licenseInvalid() {
                System.out.println("License check: invalid");
                checked.countDown();
            }

            @Override
            public void licenseOverdue() {
                System.out.println("License check: overdue");
                checked.countDown();
            }
        });
        // Blocks with no timeout, so main waits for as long as no callback comes.
        checked.await();
        manager.stopLicenseCheck();
        manager.logout();
        System.out.println("Logged in: " + manager.isLoggedIn());
        manager.disconnect();
    }
}

/*
 * Drives BriteraManager against one local HTTPS test server, started on a free port for the whole
 * class; each test gets a new manager that is connected and logged in, and it is disconnected
 * afterward. Static BriteraManager settings (credential host, keystore path, REDUCE_LIC_CHECK) are
 * shared by all tests, so any test that changes one restores it in a finally block. The helpers
 * addProduct and addLicense create fresh records and take the newest as the last entry getAll
 * lists, and Outcomes counts license check callbacks for the waiting helpers to assert on.
 */
package com.britera.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britera.client.api.ConfigurationRest;
import com.britera.entity.db.Configuration;
import com.britera.entity.db.Customer;
import com.britera.entity.db.License;
import com.britera.entity.db.LicenseType;
import com.britera.entity.db.LicenseUsage;
import com.britera.entity.db.Product;
import com.britera.entity.db.Reseller;
import com.britera.entity.db.SerialNumber;
import com.britera.entity.exception.AlreadyRegisteredUserException;
import com.britera.entity.exception.LicenseInvalidException;
import com.britera.entity.exception.NotConnectedException;
import com.britera.entity.exception.UnAuthorizedException;
import com.britera.entity.exception.UserNotFoundException;
import com.britera.entity.rest.FullUserInfo;
import com.britera.entity.rest.UserLogin;
import com.britera.entity.rest.request.RequestLicenseCustomer;
import com.britera.stub.BriteraServerStandIn;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javafx.beans.property.SimpleBooleanProperty;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the library through BriteraManager, against the server stand-in started on a free port.
 */
class BriteraManagerTest {

    /**
     * Shared by all tests, so records pile up across them, and counts are checked relative to a
     * starting size.
     */
    private static BriteraServerStandIn server;

    /**
     * Handed to each manager; the test expects it to be true once the manager is connected and
     * logged in.
     */
    private final SimpleBooleanProperty status = new SimpleBooleanProperty(false);
    private BriteraManager manager;

    @TempDir
    Path dir;

    @BeforeAll
    static void startServer() throws Exception {
        // a token lifetime of 30 s lets the heartbeat tokener run after its shortest period, 10 s
        server = new BriteraServerStandIn(0, "user", "secret", 30);
        // Static, so it applies to every manager the tests create after this point.
        BriteraManager.setCredentialHost("https://localhost:" + server.getPort(), null);
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @BeforeEach
    void connectAndLogin() throws Exception {
        // A fresh manager per test keeps logouts and killed tokens from leaking into other tests,
        // though static settings and server data still carry over.
        manager = new BriteraManager(status);
        manager.connect();
        manager.login(login("user", "secret"));
    }

    @AfterEach
    void disconnect() {
        manager.disconnect();
    }

    @Test
    void connectLoginLogout() throws Exception {
        assertTrue(manager.isConnected());
        assertTrue(manager.isLoggedIn());
        assertTrue(status.get());
        manager.logout();
        assertFalse(manager.isLoggedIn());

        // After logout the connection still stands: an unknown user gives UserNotFoundException, a
        // wrong password gives UnAuthorizedException, and a manager that was never connected gives
        // NotConnectedException.
        assertThrows(UserNotFoundException.class, () -> manager.login(login("nobody", "secret")));
        assertThrows(UnAuthorizedException.class, () -> manager.login(login("user", "wrong")));
        assertThrows(NotConnectedException.class, () -> new BriteraManager().login(login("user", "secret")));
        // The @AfterEach disconnect runs again afterward, so a second disconnect must not throw.
        manager.disconnect();
        assertFalse(manager.isConnected());
    }

    @Test
    void connectNeedsCertifiedHostAndKeystore() throws Exception {
        // the certificate names localhost only
        BriteraManager.setCredentialHost("https://127.0.0.1:" + server.getPort(), null);
        try {
            // The host mismatch surfaces as NotConnectedException, and the finally block restores
            // the localhost address so later tests still reach the server.
            assertThrows(NotConnectedException.class, () -> manager.login(login("user", "secret")));
        } finally {
            BriteraManager.setCredentialHost("https://localhost:" + server.getPort(), null);
        }
        BriteraManager.setKeystorePath(dir.resolve("missing.keystore").toString());
        try {
            BriteraManager unconnected = new BriteraManager();
            // A missing keystore does not make connect throw; the manager just stays unconnected.
            unconnected.connect();
            assertFalse(unconnected.isConnected());
        } finally {
            // Restored in finally because the path is static and every later manager reads it.
            BriteraManager.setKeystorePath("default");
        }
    }

    @Test
    void heartBeatRenewsTokenAndLogsInAgain() throws Exception {
        Date validTo = manager.getAccessToken().getValidTo();
        // Date counts milliseconds, so without this pause a renewal issued in the same millisecond
        // could carry an equal validTo and fail the strict after check.
        Thread.sleep(10);
        assertTrue(manager.heartBeat().getAccessToken().getValidTo().after(validTo));

        // With the token killed, a generic BaseRest call, the configuration lookup and a license
        // request all fail with UnAuthorizedException; heartBeat still succeeds afterward and
        // test() returns true, with no further login call.
        manager.killToken();
        assertThrows(UnAuthorizedException.class, () -> manager.getProductRest().getAll());
        assertThrows(UnAuthorizedException.class, () -> manager.getConfigurationRest().getValue("any"));
        assertThrows(UnAuthorizedException.class, () -> addLicense(new Product(), new Customer()));
        assertTrue(manager.heartBeat().isSuccess());
        assertTrue(manager.test());
    }

    @Test
    void tokenerStartedByLoginRenewsToken() throws Exception {
        Date validTo = manager.getAccessToken().getValidTo();
        // Polls for at most 150 × 100 ms = 15 s, which covers the tokener's first run; the
        // assertion below is what fails, because waitFor returns silently on timeout.
        waitFor(() -> manager.getAccessToken().getValidTo().after(validTo), 150);
        assertTrue(manager.getAccessToken().getValidTo().after(validTo));
    }

    @Test
    @SuppressWarnings("deprecation")
    void registerAndUnregisterUser() throws Exception {
        FullUserInfo user = new FullUserInfo();
        user.setUsername("new");
        user.setPassword("pw");
        assertTrue(manager.registerNewUser(user).isSuccess());
        // Registering the same username twice throws.
        assertThrows(AlreadyRegisteredUserException.class, () -> manager.registerNewUser(user));
        manager.login(login("new", "pw"));
        assertTrue(manager.isLoggedIn());
        // The manager is logged in as the new user here; once that user is unregistered, logging
        // in as it reports an unknown user.
        assertTrue(manager.unregisterUser(user).isSuccess());
        assertThrows(UserNotFoundException.class, () -> manager.login(login("new", "pw")));
    }

    @Test
    void recordsThroughBaseRest() throws Exception {
        ConfigurationRest rest = manager.getConfigurationRest();
        // Counts the records left by earlier tests on the shared server.
        int before = rest.getAll().size();
        rest.add(configuration("records.a", "1"));
        rest.add(configuration("records.b", "2"));
        List<Configuration> all = rest.getAll();
        assertEquals(before + 2, all.size());
        // The last listed record is b, the most recent add.
        Configuration b = all.get(all.size() - 1);
        assertEquals("2", rest.get(b.getId()).getValue());
        b.setValue("3");
        assertTrue(rest.edit(b).isSuccess());
        assertEquals("3", rest.get(b.getId()).getValue());
        assertTrue(rest.remove(b).isSuccess());
        // A removed id yields null rather than an exception.
        assertNull(rest.get(b.getId()));
        assertTrue(rest.addAll(List.of(configuration("records.c", "4"), configuration("records.d", "5"))).isSuccess());
        // Two adds, one removal, then two more: before + 2 − 1 + 2 = before + 3.
        assertEquals(before + 3, rest.getAll().size());

        manager.logout();
        // The manager stays connected but is logged out, and the test expects
        // NotConnectedException rather than UnAuthorizedException.
        assertThrows(NotConnectedException.class, () -> rest.getAll());
    }

    @Test
    void customerWithSerialNumber() throws Exception {
        Product product = addProduct();
        SerialNumber serial = manager.getSerialRest().createSerialForProduct(product);
        Customer customer = manager.getCustomerRest().createNewCustomerWithSerialNumber(new Customer(), serial).getCustomer();
        // A wrong code yields null; the right one is read from the test server by customer id.
        assertNull(manager.getCustomerRest().verify(customer, "wrong"));
        assertNotNull(manager.getCustomerRest().verify(customer, server.getVerificationCode(customer.getId())));
        // Attaches a second serial made for the same product.
        assertTrue(manager.getCustomerRest().attachSerial(manager.getSerialRest().createSerialForProduct(product)).isSuccess());
        License license = addLicense(product, customer);
        assertEquals(license.getId(), manager.getCustomerRest().getLicensesForCustomer(customer).get(0).getId());
        // A blank Customer with id 0 gives null rather than an empty list.
        assertNull(manager.getCustomerRest().getLicensesForCustomer(new Customer()));
    }

    @Test
    void licenses() throws Exception {
        Product product = addProduct();
        License license = addLicense(product, new Customer());
        // addLicense numbers the license LN- plus the product id, so product 7 gives LN-7, and the
        // server must return that number unchanged.
        assertEquals("LN-" + product.getId(), license.getLicenseNumber());
        assertEquals(license.getId(), manager.getLicenseRest().getLicenseByLicenseNumber("LN-" + product.getId()).getId());
        List<License> found = manager.getLicenseRest().findLicenses(List.of(product));
        // addProduct makes a new product on each call, so exactly one license matches it.
        assertEquals(1, found.size());
        assertEquals(license.getId(), found.get(0).getId());
        assertTrue(manager.getLicenseRest().addLicenseUsage(license, new LicenseUsage()).isSuccess());
        assertEquals(1, manager.getLicenseRest().getLicensesUsageForLicense(license).size());
    }

    @Test
    void serials() throws Exception {
        Product product = addProduct();
        assertNotNull(manager.getSerialRest().createSerialForProduct(product).getSerialNumber());
        // A blank Product with id 0 gets no serial, and null comes back.
        assertNull(manager.getSerialRest().createSerialForProduct(new Product()));
        manager.getResellerRest().add(new Reseller());
        Reseller reseller = last(manager.getResellerRest().getAll());
        SerialNumber serial = manager.getSerialRest().createSerialForProductReseller(product, reseller);
        assertNotNull(serial.getSerialNumber());
        // Activating this reseller serial is expected to return null.
        assertNull(manager.getSerialRest().activateSerial(serial.getSerialNumber()));
    }

    @Test
    void configurationValue() throws Exception {
        manager.getConfigurationRest().add(configuration("value.name", "42"));
        assertEquals("42", manager.getConfigurationRest().getValue("value.name").getValue());
        // An unknown name yields null.
        assertNull(manager.getConfigurationRest().getValue("value.unknown"));
    }

    @Test
    void licenseCheckRefusedByServer() throws Exception {
        License license = addLicense(addProduct(), new Customer());
        Outcomes outcomes = new Outcomes();
        manager.startLicenseCheck(license, outcomes);
        assertOneInvalid(outcomes);
        manager.stopLicenseCheck();

        // Outcomes is reused, so the invalid count goes back to zero before the second run; valid
        // and overdue are still zero from the first run.
        outcomes.invalid.set(0);
        manager.startLicenseCheckByLicenseID(String.valueOf(license.getId()), outcomes);
        assertOneInvalid(outcomes);
        manager.stopLicenseCheck();

        // This static flag shortens the check interval so that three checks fit in the 5 s wait;
        // after stop, the count must stay the same over 1.5 s, which shows no check is still
        // scheduled. The flag is reset in finally for later tests.
        BriteraManager.REDUCE_LIC_CHECK = true;
        try {
            manager.startLicenseCheck(license, outcomes);
            waitFor(() -> outcomes.invalid.get() >= 3, 50);
            manager.stopLicenseCheck();
            int checks = outcomes.invalid.get();
            Thread.sleep(1500);
            assertEquals(checks, outcomes.invalid.get());
        } finally {
            BriteraManager.REDUCE_LIC_CHECK = false;
        }

        // Arbitrary text is refused as a license with LicenseInvalidException.
        assertThrows(LicenseInvalidException.class, () -> manager.checkLicense("any text"));
    }

    @Test
    void licenseCheckFromCacheFileWithoutLogin() throws Exception {
        // Never connected or logged in; only a cache file and the license text are set.
        BriteraManager offline = new BriteraManager();
        offline.setLicenceCacheFile(dir.resolve("cache" + BriteraManager.DEFAULT_LICENSE_EXTENSION).toFile());
        offline.setEncryptedLicense("cached license");
        Outcomes outcomes = new Outcomes();
        // The assertions follow stop at once, so the test relies on at least one check having
        // reported by the time stop returns.
        offline.startLicenseCheck(null, outcomes);
        offline.stopLicenseCheck();
        assertTrue(outcomes.invalid.get() > 0);
        assertEquals(0, outcomes.valid.get() + outcomes.overdue.get());
    }

    @Test
    void licenseKeyFile() throws Exception {
        License license = addLicense(addProduct(), new Customer());
        File keyFile = dir.resolve("key.nlic").toFile();
        // A license the server refuses cannot be saved, and no partial key file is left behind.
        assertThrows(LicenseInvalidException.class, () -> manager.saveLicenseKeyFile(license, keyFile));
        assertFalse(keyFile.exists());

        File cache = dir.resolve("cache.nlic").toFile();
        Files.writeString(keyFile.toPath(), "crypted license");
        manager.setLicenceCacheFile(cache);
        // Loading from the key file copies its text unchanged into the cache file.
        manager.setLicenseFromFile(keyFile);
        assertEquals("crypted license", Files.readString(cache.toPath()));
    }

    @Test
    void defaultLicenseFileFilter() {
        // Exactly one pattern, *.nlic.
        assertEquals(List.of("*.nlic"), BriteraManager.getDefaultLicenseFileFilter().getExtensions());
    }

    private static UserLogin login(String username, String password) {
        UserLogin login = new UserLogin();
        login.setUsername(username);
        login.setPassword(password);
        return login;
    }

    private static Configuration configuration(String name, String value) {
        Configuration configuration = new Configuration();
        configuration.setName(name);
        configuration.setValue(value);
        return configuration;
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /**
     * Each call adds a license type checked every hour and a product under it, then returns the
     * server's copy of the product, with its id, as the last one listed.
     */
    private Product addProduct() throws Exception {
        LicenseType licenseType = new LicenseType();
        licenseType.setTimerRun(1);
        manager.getLicenseTypeRest().add(licenseType);
        Product product = new Product();
        product.setLicenseType(last(manager.getLicenseTypeRest().getAll()));
        manager.getProductRest().add(product);
        return last(manager.getProductRest().getAll());
    }

    /**
     * Returns the license from the server's answer, which carries the id; callers pass a blank
     * Customer with id 0 where no real customer is needed.
     */
    private License addLicense(Product product, Customer customer) throws Exception {
        License license = new License();
        license.setLicenseNumber("LN-" + product.getId());
        license.setProduct(product);
        return manager.getLicenseRest().addToCustomerAndReturn(new RequestLicenseCustomer(license, customer)).getLicense();
    }

    /**
     * Polls every 100 ms at most tenthsOfSeconds times and returns silently on timeout, so 50
     * means up to 5 s; callers assert afterward.
     */
    private static void waitFor(BooleanSupplier condition, int tenthsOfSeconds) throws InterruptedException {
        for (int i = 0; i < tenthsOfSeconds && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
    }

    /**
     * Waits up to 5 s for the first invalid report, then 300 ms more so that a duplicate report
     * would be counted before asserting exactly one.
     */
    private static void assertOneInvalid(Outcomes outcomes) throws InterruptedException {
        waitFor(() -> outcomes.invalid.get() > 0, 50);
        Thread.sleep(300);
        assertEquals(1, outcomes.invalid.get());
        assertEquals(0, outcomes.valid.get() + outcomes.overdue.get());
    }

    /**
     * Counts each kind of callback; AtomicInteger lets the test thread read the counts that the
     * license check callbacks set.
     */
    private static class Outcomes extends LicenseNotificationListener {
        final AtomicInteger valid = new AtomicInteger();
        final AtomicInteger invalid = new AtomicInteger();
        final AtomicInteger overdue = new AtomicInteger();

        @Override
        public void licenseValid() {
            valid.incrementAndGet();
        }

        @Override
        public void licenseInvalid() {
            invalid.incrementAndGet();
        }

        @Override
        public void licenseOverdue() {
            overdue.incrementAndGet();
        }
    }
}

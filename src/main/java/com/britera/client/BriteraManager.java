package com.britera.client;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.ObjectMapper;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;
import com.britera.client.api.ConfigurationRest;
import com.britera.client.api.CustomerRest;
import com.britera.client.api.IssuedLicenseRest;
import com.britera.client.api.LicenseRest;
import com.britera.client.api.LicenseTypeRest;
import com.britera.client.api.ProductClassRest;
import com.britera.client.api.ProductRest;
import com.britera.client.api.PurchaseRest;
import com.britera.client.api.ResellerRest;
import com.britera.client.api.SerialRest;
import com.britera.client.api.UserLevelRest;
import com.britera.client.base.MyObjectManager;
import com.britera.crypt.Hardware;
import com.britera.crypt.impl.FileEncryption;
import com.britera.entity.db.IssuedLicense;
import com.britera.entity.db.License;
import com.britera.entity.exception.AlreadyRegisteredUserException;
import com.britera.entity.exception.CustomerVerificationNeededException;
import com.britera.entity.exception.LicenseInvalidException;
import com.britera.entity.exception.NotConnectedException;
import com.britera.entity.exception.UnAuthorizedException;
import com.britera.entity.exception.UserNotFoundException;
import com.britera.entity.rest.AccessToken;
import com.britera.entity.rest.CryptedLicenseResponse;
import com.britera.entity.rest.FullUserInfo;
import com.britera.entity.rest.NewUserResponse;
import com.britera.entity.rest.UserLogin;
import com.britera.entity.rest.UserLoginResponse;
import com.britera.entity.rest.response.Response;
import com.britera.entity.rest.response.ResponseIssuedLicense;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.stage.FileChooser;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContextBuilder;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Main entry point for all types of operations.
 */
public class BriteraManager {

	private LicenseChecker licenseChecker;

	/**
	 * Assigned only for https hosts when the TLS setup succeeds.
	 */
	private CloseableHttpClient httpclient;

	/**
	 * BRITERA server address and path.
	 */
	private static String CREDENTIAL_HOST = "https://localhost:8443";

	/**
	 * BRITERA server default path.
	 */
	private static String CREDENTIAL_DEFAULT_PATH = "/BriteraServer-1.0.0/rest/v1";

	/**
	 * This is the same as CREDENTIAL_DEFAULT_PATH unless it is changed with setCredentialHost, e.g. to point to a server running
	 * in a local development environment.
	 */
	private static String CREDENTIAL_PATH = CREDENTIAL_DEFAULT_PATH;

	/**
	 * BRITERA server URL.
	 */
	private static String CREDENTIAL_URL = CREDENTIAL_HOST + CREDENTIAL_DEFAULT_PATH;

	/**
	 * Content type used in REST communication.
	 */
	private static String CREDENTIAL_CONTENT_TYPE = "application/json";

	/**
	 * Path to Java keystore, can be 'default' meaning the keystore will be loaded as resource from jar file, otherwise it must be a
	 * file and physically existing on given place. Default value is 'default'.
	 */
	private static String KEYSTORE_PATH = "default";

	/**
	 * Password for Java keystore, The own keystore can have different password, then 'secret' which is default password for
	 * 'my.keystore' in jar archive.
	 */
	private static String KEYSTORE_PASS = "secret";

	/**
	 * Debugging REST communication.
	 */
	private static boolean DEBUG_REST = false;

	/**
	 * If this is true, the license check is done much more often then user is interested in. But to have a fast check of license
	 * editing and license changing situation this is useful. Normally always false. It's useful method to debug the license check.
	 */
	public static boolean REDUCE_LIC_CHECK = false;

	/**
	 * Public and mutable, and read again each time the file filter is built.
	 */
	public static String DEFAULT_LICENSE_EXTENSION = ".nlic";

	private Logger logger = Logger.getLogger(getClass().getName());

	private AccessToken accessToken;

	private HeartbeatAccessTokener heartbeatAccessTokener;

	/**
	 * Set only by connect and disconnect. connectionStatus instead reflects the outcome of the
	 * last login check.
	 */
	private boolean connected = false;

	private SimpleBooleanProperty connectionStatus = new SimpleBooleanProperty(false);

	private PurchaseRest purchaseRest;

	private ProductRest productRest;

	private CustomerRest customerRest;

	private LicenseRest licenseRest;

	private LicenseTypeRest licenseTypeRest;

	private UserLevelRest userLevelRest;

	private ResellerRest resellerRest;

	private ConfigurationRest configurationRest;

	private SerialRest serialRest;

	private IssuedLicenseRest issuedLicenseRest;

	private ProductClassRest productClassRest;

	public BriteraManager() {
		createBriteraManager(null);
	}

	public BriteraManager(SimpleBooleanProperty connectionStatusProperty) {
		createBriteraManager(connectionStatusProperty);
	}

	/**
	 * The time zone change is JVM-wide and affects all date handling in the process, not only this
	 * manager. Each REST helper gets this manager before construction finishes.
	 */
	private void createBriteraManager(SimpleBooleanProperty connectionStatusProperty) {
		// enforce time stamp to UTC to get all the same
		TimeZone.setDefault(TimeZone.getTimeZone("Etc/UTC"));

		licenseChecker = new LicenseChecker(this);
		purchaseRest = new PurchaseRest(this);
		productRest = new ProductRest(this);
		customerRest = new CustomerRest(this);
		licenseRest = new LicenseRest(this);
		licenseTypeRest = new LicenseTypeRest(this);
		userLevelRest = new UserLevelRest(this);
		resellerRest = new ResellerRest(this);
		configurationRest = new ConfigurationRest(this);
		serialRest = new SerialRest(this);
		issuedLicenseRest = new IssuedLicenseRest(this);
		productClassRest = new ProductClassRest(this);
		if (connectionStatusProperty != null) {
			// After binding, the caller's property follows this manager's status and must not be
			// set directly. JavaFX rejects set on a bound property.
			connectionStatusProperty.bind(connectionStatus);
		}
	}

	public boolean isConnectionStatus() {
		return connectionStatus.get();
	}

	public SimpleBooleanProperty connectionStatusProperty() {
		return connectionStatus;
	}

	/**
	 * Set a new target for BRITERA server.
	 * @param host if not null, then set this as host.
	 * @param path if not null, then use this as new path.
	 */
	public static void setCredentialHost(String host, String path) {
		// A null argument keeps the current value. The URL is always rebuilt, and these statics
		// are shared by every manager. Call this before connect, since connect reads
		// CREDENTIAL_HOST to decide on TLS.
		if (host != null)
			CREDENTIAL_HOST = host;
		if (path != null)
			CREDENTIAL_PATH = path;
		CREDENTIAL_URL = CREDENTIAL_HOST + CREDENTIAL_PATH;
	}

	public static String getCredentialDefaultPath() {
		return CREDENTIAL_DEFAULT_PATH;
	}

	public static String getCredentialHostAndPath() {
		return CREDENTIAL_URL;
	}

	/**
	 * Get the path to Java keystore.
	 * @return Java keystore path, can be 'default' meaning the keystore will be loaded as resource from jar file, otherwise it must
	 * be a file and physically existing on given place.
	 */
	public static String getKeystorePath() {
		return KEYSTORE_PATH;
	}

	/**
	 * Set the path to Java keystore.
	 * @param keystorePath Java keystore path, can be 'default' meaning the keystore will be loaded as resource from jar file,
	 * otherwise it must be a file and physically existing on given place. Default value is 'default'. Own keystore will be loaded
	 * as file.
	 */
	public static void setKeystorePath(String keystorePath) {
		KEYSTORE_PATH = keystorePath;
	}

	/**
	 * Get the password for Java keystore.
	 * @return password of the Java keystore.
	 */
	public static String getKeystorePass() {
		return KEYSTORE_PASS;
	}

	/**
	 * Set the password for Java keystore.
	 * @param keystorePass password of the Java keystore. The own keystore can have different password, then 'secret'.
	 */
	public static void setKeystorePass(String keystorePass) {
		KEYSTORE_PASS = keystorePass;
	}

	/**
	 * Connect to server now. Connect options such as host and keystore must be set before this method is called.
	 */
	public void connect() {

		// This mapper is global to Unirest and affects every request in the JVM. Unless DEBUG_REST
		// is set, a body that fails to parse becomes null instead of an exception, so callers must
		// treat a null body as a failed call.
		Unirest.setObjectMapper(new ObjectMapper() {
			private MyObjectManager jacksonObjectMapper = new MyObjectManager();

			@Override
			public <T> T readValue(String value, Class<T> valueType) {
				try {
					return jacksonObjectMapper.readValue(value, valueType);
				} catch (IOException e) {
					if (DEBUG_REST) {
						if (value == null || value.length() == 0)
							System.out.println("Server answer was empty.");
						else
							System.out.println("Server answer = " + value);
						throw new RuntimeException(e);
					} else {
						return null;
					}
				}
			}

			@Override
			public String writeValue(Object value) {
				try {
					return jacksonObjectMapper.writeValueAsString(value);
				} catch (JsonProcessingException e) {
					if (DEBUG_REST)
						throw new RuntimeException(e);
					else
						return null;
				}
			}
		});

		// Check valid https connection if there was an https deployment
		if (CREDENTIAL_HOST.startsWith("https://")) {
			SSLContextBuilder builder = new SSLContextBuilder();
			try {
				KeyStore ks = KeyStore.getInstance("JKS");
				InputStream readStream;
				// The literal "default" selects the my.keystore resource on the classpath. Any
				// other value is opened as a file path.
				if (KEYSTORE_PATH.equals("default"))
					readStream = getClass().getResourceAsStream("/my.keystore");
				else
					readStream = new FileInputStream(KEYSTORE_PATH);
				ks.load(readStream, KEYSTORE_PASS.toCharArray());
				readStream.close();
				// trust only the certificates contained in the keystore
				builder.loadTrustMaterial(ks);
				// the server's certificate must name the host
				X509HostnameVerifier verifier = SSLConnectionSocketFactory.STRICT_HOSTNAME_VERIFIER;
				SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(builder.build(), verifier);
				httpclient = HttpClients.custom().setSSLSocketFactory(sslsf).build();
			} catch (Exception e) {
				logger.log(Level.INFO, "", e);
				return;
			}
			Unirest.setHttpClient(httpclient);
		}

		// spy into httpClient request commits
		System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
		System.setProperty("org.apache.commons.logging.simplelog.showdatetime", "true");
		System.setProperty("org.apache.commons.logging.simplelog.log.httpclient.wire.header", "debug");
		System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.commons.httpclient", "debug");

		// Set only after the whole setup succeeds. Every request method checks this flag before
		// sending.
		connected = true;
	}

	/**
	 * Disconnect from server now.
	 */
	public void disconnect() {
		// A failed logout is ignored so that shutdown still happens. Unirest.shutdown closes the
		// shared clients, so connect must run again before any further request.
		try {
			logout();
		} catch (Exception e) {
		}
		connected = false;
		try {
			Unirest.shutdown();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Check if the connection is alive.
	 * @return true if connection is alive.
	 */
	public boolean isConnected() {
		// Also updates the connection status property as a side effect of each check.
		if (!connected)
			return false;
		if (checkLogin()) {
			connectionStatusProperty().set(true);
			return true;
		} else {
			connectionStatusProperty().set(false);
			return false;
		}
	}

	/**
	 * Check if this manager is still logged in.
	 * @return true if logged in.
	 */
	private boolean checkLogin() {
		// Having no token counts as logged in. A still-valid token returns without any network
		// call. Only an expired token triggers a heartbeat, which may log in again.
		try {
			if (accessToken == null)
				return true;
			if (accessToken.isValid())
				return true;
			Response response = heartBeat();
			if (response == null)
				return false;
			return response.isSuccess();
		} catch (NotConnectedException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Login the user.
	 * @param userlogin Username and password to login.
	 * @throws NotConnectedException The connection is not established.
	 * @throws CustomerVerificationNeededException Customer is known, but not verified yet.
	 * @throws UnAuthorizedException User and password not valid.
	 * @throws UserNotFoundException User is not known.
	 */
	public void login(UserLogin userlogin) throws NotConnectedException, CustomerVerificationNeededException, UnAuthorizedException,
			UserNotFoundException {
		if (!connected)
			throw new NotConnectedException(connectionStatusProperty());

		HttpResponse<UserLoginResponse> postResponse = null;

		try {
			// The hardware serial is sent with the login, and the same serial is compared in
			// checkLicense.
			userlogin.setHardwareSerial(Hardware.getSerialNumber());
			postResponse = Unirest.post(CREDENTIAL_URL + "/access/login").header("accept", CREDENTIAL_CONTENT_TYPE)
					.header("Content-Type", CREDENTIAL_CONTENT_TYPE).body(userlogin).asObject(UserLoginResponse.class);
		} catch (UnirestException unirestException) {
			throw new NotConnectedException(connectionStatusProperty());
		}

		// A 401 is reported before the body is read, because the body may be empty or unparsable.
		if ((postResponse != null) && (postResponse.getStatus() == javax.ws.rs.core.Response.Status.UNAUTHORIZED.getStatusCode())) {
			throw new UnAuthorizedException(getAccessToken());
		}

		UserLoginResponse userLoginResponse = postResponse.getBody();
		// Checks run in a fixed order: unknown user, then verification needed, then success. A
		// successful answer with no token changes nothing and throws nothing.
		if (userLoginResponse != null) {
			if (userLoginResponse.isUserNotFound()) {
				throw new UserNotFoundException();
			}
			if (userLoginResponse.isVerificationNeeded()) {
				throw new CustomerVerificationNeededException();
			}
			if (userLoginResponse.isSuccess()) {
				accessToken = userLoginResponse.getAccessToken();
				if (accessToken != null) {
					// The previous heartbeat is stopped before a new one starts, so only one runs
					// per manager.
					if (heartbeatAccessTokener != null)
						heartbeatAccessTokener.stop();
					heartbeatAccessTokener = new HeartbeatAccessTokener(this, accessToken, userlogin);
					connectionStatusProperty().set(true);
				}
			} else {
				throw new UnAuthorizedException(this.getAccessToken());
			}
		} else {
			// A null body, including one the mapper could not parse, is reported as a connection
			// failure.
			throw new NotConnectedException(connectionStatusProperty());
		}
	}

	/**
	 * Logout the current user. Logging out is possible only if logged in.
	 * @throws NotConnectedException The connection is not valid established.
	 * @throws UnAuthorizedException User can't logout because the token is invalid.
	 */
	public void logout() throws NotConnectedException, UnAuthorizedException {
		// isConnected may send a heartbeat first. With no token, logout returns without contacting
		// the server.
		if (!isConnected())
			throw new NotConnectedException(connectionStatusProperty());
		if (!isValidConnection())
			return;

		HttpResponse<UserLoginResponse> postResponse = null;
		try {
			// The token is sent both as a header and as the request body.
			postResponse = Unirest.post(CREDENTIAL_URL + "/access/logout").header("accept", CREDENTIAL_CONTENT_TYPE)
					.header("Content-Type", CREDENTIAL_CONTENT_TYPE).header("AccessToken", accessToken.getValue()).body(accessToken)
					.asObject(UserLoginResponse.class);
		} catch (UnirestException e) {
			throw new NotConnectedException(connectionStatusProperty());
		}

		if ((postResponse != null) && (postResponse.getStatus() == javax.ws.rs.core.Response.Status.UNAUTHORIZED.getStatusCode())) {
			throw new UnAuthorizedException(this.getAccessToken());
		}

		// The token is replaced by whatever the server returns, which may be null. Failures while
		// stopping the heartbeat are only logged.
		try {
			UserLoginResponse userLoginResponse = postResponse.getBody();
			accessToken = userLoginResponse.getAccessToken();
			heartbeatAccessTokener.stop();
			heartbeatAccessTokener = null;
		} catch (Exception e) {
			logger.log(Level.INFO, "", e);
		}
	}

	/**
	 * Check if user is logged in the cloud.
	 * @return true if user is logged in the cloud.
	 */
	public boolean isLoggedIn() {
		// This depends on the heartbeat holding a last login, not on the access token.
		if (heartbeatAccessTokener != null)
			return heartbeatAccessTokener.getLastUserLogin() != null;
		else
			return false;
	}

	/**
	 * Check if the connection to cloud was established correctly and user is logged in.
	 * @return true if the connection to cloud was established correctly and user is logged in, false otherwise.
	 * @throws NotConnectedException The connection is not valid established.
	 */
	public boolean isValidConnection() throws NotConnectedException {
		// Throws when not connected instead of returning false. Returns false only when no access
		// token is held.
		if (!isConnected())
			throw new NotConnectedException(connectionStatusProperty());
		if (accessToken == null) // Not yet logged in or invalid access token
		{
			return false;
		} else
			return true;
	}

	// for debugging purpose !!!
	public boolean test() throws NotConnectedException, UnAuthorizedException {
		if (!isValidConnection())
			return false;

		HttpResponse<Response> response = null;
		try {
			response = Unirest.get(CREDENTIAL_URL + "/access/test").header("accept", CREDENTIAL_CONTENT_TYPE)
					.header("AccessToken", accessToken.getValue()).asObject(Response.class);
		} catch (UnirestException e) {
			throw new NotConnectedException(connectionStatusProperty());
		}

		if ((response != null) && (response.getStatus() == javax.ws.rs.core.Response.Status.UNAUTHORIZED.getStatusCode())) {
			throw new UnAuthorizedException(this.getAccessToken());
		}
		return response.getBody().isSuccess();
	}

	/**
	 * Register a user to BRITERA cloud.
	 * @param fullUserInfo full user information.
	 * @return The full user info after registration. Return value is not reliable.
	 * @throws AlreadyRegisteredUserException User is already registered.
	 * @throws NotConnectedException The connection is not established.
	 */
	@Deprecated
	public NewUserResponse registerNewUser(FullUserInfo fullUserInfo) throws AlreadyRegisteredUserException, NotConnectedException {
		if (!isValidConnection())
			throw new NotConnectedException(connectionStatusProperty());
		NewUserResponse newUserResponse = null;
		try {
			fullUserInfo.setHardwareSerial(Hardware.getSerialNumber());
			HttpResponse<NewUserResponse> response = Unirest.post(CREDENTIAL_URL + "/access/register")
					.header("accept", CREDENTIAL_CONTENT_TYPE).header("Content-Type", CREDENTIAL_CONTENT_TYPE).body(fullUserInfo)
					.asObject(NewUserResponse.class);

			if ((response != null) && (response.getStatus() == javax.ws.rs.core.Response.Status.UNAUTHORIZED.getStatusCode())) {
				throw new UnAuthorizedException(this.getAccessToken());
			}

			newUserResponse = response.getBody();
			if (newUserResponse != null && newUserResponse.isAlreadyRegistered())
				throw new AlreadyRegisteredUserException();
			return newUserResponse;
		} catch (Exception e) {
			logger.log(Level.INFO, "", e);
			if (newUserResponse != null) {
				if (newUserResponse.isAlreadyRegistered())
					throw new AlreadyRegisteredUserException();
				else
					// TODO: handle return !!!
					return null;
			} else
				throw new NotConnectedException(connectionStatusProperty());
		}
	}

	/**
	 * Unregister a user from BRITERA cloud.
	 * @param fullUserInfo full user information.
	 * @return The {@link Response} if user was successful deleted from cloud.
	 * @throws NotConnectedException The connection is not established.
	 * @throws UnAuthorizedException User and password not valid.
	 */
	@Deprecated
	public Response unregisterUser(FullUserInfo fullUserInfo) throws NotConnectedException, UnAuthorizedException {
		if (!isValidConnection())
			throw new NotConnectedException(connectionStatusProperty());
		HttpResponse<Response> postResponse = null;
		try {
			postResponse = Unirest.post(CREDENTIAL_URL + "/access/unregister").header("accept", CREDENTIAL_CONTENT_TYPE)
					.header("Content-Type", CREDENTIAL_CONTENT_TYPE).header("AccessToken", accessToken.getValue()).body(fullUserInfo)
					.asObject(Response.class);

			if ((postResponse != null) && (postResponse.getStatus() == javax.ws.rs.core.Response.Status.UNAUTHORIZED.getStatusCode())) {
				throw new UnAuthorizedException(this.getAccessToken());
			}

			return postResponse.getBody();
		} catch (UnirestException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * This is the main method to check against the license provided as parameter. cryptedLicense is decrypted with the keys
	 * included as resources in this JAR file, so it is possible to verify the source of this license.
	 * @param cryptedLicense encrypted license text
	 * @return The license, if everything was oaky
	 * @throws LicenseInvalidException Thrown only in case of invalid license.
	 */
	public License checkLicense(String cryptedLicense) throws LicenseInvalidException {

		// Input is Base64 text. It is decrypted with the two classpath key resources and parsed as
		// a ResponseIssuedLicense. The license is returned only when the issued license's hardware
		// serial matches this machine. A body that parses to null returns null instead of
		// throwing. Every other mismatch, and any security or IO failure, ends in
		// LicenseInvalidException.
		if (cryptedLicense != null) {

			// decrypt
			byte[] cryptedLicenseBytes = Base64.decodeBase64(cryptedLicense);
			try {
				FileEncryption fileEncryption = new FileEncryption();
				fileEncryption.loadKey(getClass().getResourceAsStream("/aes_key.pub"),
						getClass().getResourceAsStream("/private_credential.der"));
				ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(cryptedLicenseBytes);
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				fileEncryption.decrypt(byteArrayInputStream, byteArrayOutputStream);

				String decryptedString = byteArrayOutputStream.toString("UTF-8");

				MyObjectManager objectMapper = new MyObjectManager();
				ResponseIssuedLicense decryptedIssuedLicense = objectMapper.readValue(decryptedString, ResponseIssuedLicense.class);
				if (decryptedIssuedLicense == null)
					return null;

				IssuedLicense issuedLicense = decryptedIssuedLicense.getIssuedLicense();
				License license = decryptedIssuedLicense.getLicense();

				if (issuedLicense != null) {
					if (issuedLicense.getHardwareSerial().equals(Hardware.getSerialNumber()))
						return license;
				}

			} catch (GeneralSecurityException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		throw new LicenseInvalidException();
	}

	/**
	 * Start the veification of license after connection and user is logged in. If the limit in given in milliseconds is expired,
	 * then the license must be verified agains server. All listeners will be informed about positive or negative answer.
	 * @param license A license to check against. All listeners will be informed just in case of invalid license with configured
	 * {@link LicenseNotificationListener}. If _license_ is null, the license is read from the license cache file, if one is set.
	 * @param callback {@link LicenseNotificationListener}
	 */
	public void startLicenseCheck(License license, LicenseNotificationListener callback) {
		// fall back to the cached license file
		if (license == null && licenseChecker.getLicenseCacheFile() != null) {
			try {
				String cryptedLicense = FileUtils.readFileToString(licenseChecker.getLicenseCacheFile(), "UTF-8");
				license = checkLicense(cryptedLicense);
			} catch (IOException e) {
			} catch (LicenseInvalidException e) {
				callback.licenseInvalid();
			}
			// if no valid license is checked, we are here with license == null and the check runs every hour
		}
		// One hour is used unless the license product supplies its own timer run.
		int hours = 1;
		if (license != null && license.getProduct() != null) {
			hours = license.getProduct().getLicenseType().getTimerRun();
		} else {
			// no license could be found correct !!!
			callback.licenseInvalid();
		}
		// The long literals make the product long before it can overflow int. For example, a timer
		// run of 24 hours gives 24 * 3,600,000 = 86,400,000 ms.
		long hoursInMillis = hours * 60L * 60L * 1000L;

		// for debug purposes
		if (REDUCE_LIC_CHECK) {
			// 1 sec
			hoursInMillis = 1000L;
		}

		// The callback is registered before the checker starts, so the first result can reach it.
		licenseChecker.addLicenseNotificationCallback(callback);
		licenseChecker.start(hoursInMillis, license);
	}

	/**
	 * Stops the license verification process started by startLicenseCheck ();
	 */
	public void stopLicenseCheck() {
		licenseChecker.stop();
	}

	public void setLicenceCacheFile(File licenseCache) {
		licenseChecker.setLicenceCacheFile(licenseCache);
	}

	public void startLicenseCheckByLicenseID(String licenseID, LicenseNotificationListener callback) throws UnAuthorizedException {
		// A non-numeric id throws NumberFormatException before any request is sent.
		int licenseId = Integer.valueOf(licenseID);
		License license = null;
		try {
			license = licenseRest.get(licenseId);
		} catch (NotConnectedException e) {
			// we cannot analyze the value, continue anyways ...
		}
		startLicenseCheck(license, callback);
	}

	public PurchaseRest getPurchaseRest() {
		return purchaseRest;
	}

	public ProductRest getProductRest() {
		return productRest;
	}

	public CustomerRest getCustomerRest() {
		return customerRest;
	}

	public LicenseRest getLicenseRest() {
		return licenseRest;
	}

	public LicenseTypeRest getLicenseTypeRest() {
		return licenseTypeRest;
	}

	public UserLevelRest getUserLevelRest() {
		return userLevelRest;
	}

	public ResellerRest getResellerRest() {
		return resellerRest;
	}

	public ConfigurationRest getConfigurationRest() {
		return configurationRest;
	}

	public SerialRest getSerialRest() {
		return serialRest;
	}

	public IssuedLicenseRest getIssuedLicenseRest() {
		return issuedLicenseRest;
	}

	public ProductClassRest getProductClassRest() {
		return productClassRest;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public String getRemoteHost() {
		return CREDENTIAL_HOST;
	}

	public String getCredentialUrl() {
		return CREDENTIAL_URL;
	}

	public String getCredentialContentType() {
		return CREDENTIAL_CONTENT_TYPE;
	}

	/**
	 * Re-logs in with the last user login on each 401, at most 5 times, so up to 6 requests are
	 * sent. accessToken is read again on every pass, so each retry carries the token that login
	 * just stored. Every failure becomes NotConnectedException, including an exhausted retry
	 * count, a missing token and a missing heartbeat.
	 */
	public Response heartBeat() throws NotConnectedException {
		if (!connected)
			throw new NotConnectedException(connectionStatusProperty());
		try {
			HttpResponse<Response> postResponse = null;

			int loginRetryCounter = 5;

			while (true) {
				postResponse = Unirest.post(CREDENTIAL_URL + "/access/heartbeat").header("accept", CREDENTIAL_CONTENT_TYPE)
						.header("Content-Type", CREDENTIAL_CONTENT_TYPE).header("AccessToken", accessToken.getValue())
						.asObject(Response.class);

				if ((postResponse != null)
						&& (postResponse.getStatus() == javax.ws.rs.core.Response.Status.UNAUTHORIZED.getStatusCode())) {
					if (loginRetryCounter > 0) {
						// login again !!!
						System.out.println("retry login ..." + loginRetryCounter);
						login(heartbeatAccessTokener.getLastUserLogin());
						loginRetryCounter--;
						continue;
					} else
						throw new UnAuthorizedException(this.getAccessToken());
				}
				break;
			}
			return postResponse.getBody();
		} catch (Exception e) {
			logger.log(Level.INFO, "", e);
			throw new NotConnectedException(connectionStatusProperty());
		}
	}

	public Response killToken() throws NotConnectedException {
		if (!isValidConnection())
			throw new NotConnectedException(connectionStatusProperty());
		try {
			HttpResponse<Response> postResponse = Unirest.post(CREDENTIAL_URL + "/access/killtoken")
					.header("accept", CREDENTIAL_CONTENT_TYPE).header("Content-Type", CREDENTIAL_CONTENT_TYPE)
					.header("AccessToken", accessToken.getValue()).asObject(Response.class);

			// Both a 401 and transport errors are reported as NotConnectedException.
			if ((postResponse != null) && (postResponse.getStatus() == javax.ws.rs.core.Response.Status.UNAUTHORIZED.getStatusCode())) {
				throw new UnAuthorizedException(this.getAccessToken());
			}

			return postResponse.getBody();
		} catch (Exception e) {
			logger.log(Level.INFO, "", e);
			throw new NotConnectedException(connectionStatusProperty());
		}
	}

	public void saveLicenseKeyFile(License license, File keyFile) throws IOException, UnAuthorizedException, NotConnectedException,
			LicenseInvalidException {
		// A null license or a null file writes nothing and raises no error.
		if (license != null) {
			if (keyFile != null) {
				CryptedLicenseResponse cryptedLicense = getLicenseRest().getLicense(license);
				FileUtils.writeStringToFile(keyFile, cryptedLicense.getCryptedLicense(), "UTF-8");
			}
		}
	}

	public void saveCurrentLicenseKeyFile(File keyFile) throws IOException, UnAuthorizedException, NotConnectedException,
			LicenseInvalidException {
		License license = licenseChecker.getCurrentLicense();
		saveLicenseKeyFile(license, keyFile);
	}

	public License getCurrentLicense() {
		return licenseChecker.getCurrentLicense();
	}

	public String getCryptedLicense() {
		return licenseChecker.getCryptedLicense();
	}

	public void setEncryptedLicense(String encryptedLicense) throws IOException {
		licenseChecker.setEncryptedLicense(encryptedLicense);
	}

	public void setLicenseFromFile(File file) throws IOException {
		licenseChecker.setEncryptedLicense(FileUtils.readFileToString(file, "UTF-8"));
	}

	public static String getDefaultLicenseExtension() {
		return DEFAULT_LICENSE_EXTENSION;
	}

	/**
	 * Default {@link FileChooser.ExtensionFilter} in currently defined file chooser dialogs.
	 * @return {@link FileChooser.ExtensionFilter}.
	 */
	public static FileChooser.ExtensionFilter getDefaultLicenseFileFilter() {
		// Label and pattern both come from the extension, giving the pattern "*.nlic" with the
		// default value.
		return new FileChooser.ExtensionFilter("britera license files (*"
				+ getDefaultLicenseExtension() + ")", new String[] { "*" + getDefaultLicenseExtension() });
	}

}

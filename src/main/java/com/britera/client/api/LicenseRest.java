/*
 * Client wrapper for license endpoints on top of BaseRest: searching licenses by product, fetching
 * the encrypted license payload, looking up by license number, assigning a license to a customer,
 * and recording and listing license usage. Each method first requires a valid connection, then
 * posts a JSON body with the manager's access token and content type, and turns a 401 reply into
 * UnAuthorizedException. Transport failures are handled differently by method. getLicense,
 * getLicenseByLicenseNumber and addToCustomerAndReturn throw NotConnectedException, while
 * findLicenses, addLicenseUsage and getLicensesUsageForLicense print the stack trace and return
 * null.
 */
package com.britera.client.api;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;
import com.britera.client.BriteraManager;
import com.britera.client.base.BaseRest;
import com.britera.entity.db.License;
import com.britera.entity.db.LicenseUsage;
import com.britera.entity.db.Product;
import com.britera.entity.exception.LicenseInvalidException;
import com.britera.entity.exception.NotConnectedException;
import com.britera.entity.exception.UnAuthorizedException;
import com.britera.entity.rest.CryptedLicenseResponse;
import com.britera.entity.rest.request.RequestLicenseCustomer;
import com.britera.entity.rest.request.RequestLicenseNumber;
import com.britera.entity.rest.request.RequestLicenseUsage;
import com.britera.entity.rest.response.ResponseLicense;

import java.util.Arrays;
import java.util.List;

import javax.ws.rs.core.Response;

public class LicenseRest extends BaseRest<License, ResponseLicense> {

    public LicenseRest(BriteraManager manager) {
        super(manager, License.class, ResponseLicense.class, License[].class, "license");
    }

    /**
     * The product list is sent as the request body; transport failure or a reply without a body
     * yields null instead of an empty list.
     */
    public List<License> findLicenses(List<Product> products) throws NotConnectedException, UnAuthorizedException {
        // The connection check comes before any network work, so an invalid connection throws
        // without sending the product list.
        if (!manager.isValidConnection()) {
            throw new NotConnectedException(manager.connectionStatusProperty());
        }
        HttpResponse<License[]> postResponse = null;
        try {
            postResponse = Unirest.post(manager.getCredentialUrl() + "/license/findLicenses")
                    .header("accept", manager.getCredentialContentType())
                    .header("Content-Type", manager.getCredentialContentType())
                    .header("AccessToken", manager.getAccessToken().getValue())
                    .body(products)
                    .asObject(License[].class);
            // Only 401 is mapped to an exception; other non-success statuses fall through to the
            // body check below.
            if (postResponse != null && postResponse.getStatus() == Response.Status.UNAUTHORIZED.getStatusCode()) {
                throw new UnAuthorizedException(manager.getAccessToken());
            }
            // Arrays.asList wraps the decoded array without copying, so the list is fixed-size and
            // shares that array.
            return postResponse.getBody() == null ? null : Arrays.asList(postResponse.getBody());
        } catch (UnirestException u) {
            u.printStackTrace();
            return null;
        }
    }


    /**
     * Sends the license as the body and expects an encrypted license response. Unlike the list
     * methods here, a transport error throws NotConnectedException instead of returning null, and
     * no stack trace is printed.
     */
    public CryptedLicenseResponse getLicense(final License license) throws NotConnectedException, UnAuthorizedException, LicenseInvalidException {
        if (!manager.isValidConnection()) {
            throw new NotConnectedException(manager.connectionStatusProperty());
        }
        HttpResponse<CryptedLicenseResponse> postResponse = null;
        try {
            postResponse = Unirest.post(manager.getCredentialUrl() + "/license/get")
                    .header("accept", manager.getCredentialContentType())
                    .header("Content-Type", manager.getCredentialContentType())
                    .header("AccessToken", manager.getAccessToken().getValue())
                    .body(license)
                    .asObject(CryptedLicenseResponse.class);
            if (postResponse != null && postResponse.getStatus() == Response.Status.UNAUTHORIZED.getStatusCode()) {
                throw new UnAuthorizedException(manager.getAccessToken());
            }
            final CryptedLicenseResponse cryptedLicenseResponse = postResponse.getBody();
            // A missing body and a reply with success false both become LicenseInvalidException,
            // so any value returned has its success flag set.
            if (cryptedLicenseResponse == null || !cryptedLicenseResponse.isSuccess()) {
                throw new LicenseInvalidException();
            }
            return cryptedLicenseResponse;
        } catch (UnirestException unirestException) {
            throw new NotConnectedException(manager.connectionStatusProperty());
        }
    }

    /**
     * Wraps the number in a RequestLicenseNumber body rather than putting it in the path. A
     * transport error throws NotConnectedException, while a reply with no body returns null.
     */
    public License getLicenseByLicenseNumber(final String licenseNumber) throws NotConnectedException, UnAuthorizedException {
        if (!manager.isValidConnection()) {
            throw new NotConnectedException(manager.connectionStatusProperty());
        }
        HttpResponse<License> postResponse = null;
        try {
            postResponse = Unirest.post(manager.getCredentialUrl() + "/license/getByLicenseNumber")
                    .header("accept", manager.getCredentialContentType())
                    .header("Content-Type", manager.getCredentialContentType())
                    .header("AccessToken", manager.getAccessToken().getValue())
                    .body(new RequestLicenseNumber(licenseNumber))
                    .asObject(License.class);
            if (postResponse != null && postResponse.getStatus() == Response.Status.UNAUTHORIZED.getStatusCode()) {
                throw new UnAuthorizedException(manager.getAccessToken());
            }
            // No success flag is checked for this call. Any decoded body is returned, whatever
            // non-401 status came with it.
            return postResponse.getBody();
        } catch (UnirestException unirestException) {
            throw new NotConnectedException(manager.connectionStatusProperty());
        }
    }

    /**
     * A 401 gives UnAuthorizedException; a transport error or any runtime failure gives
     * NotConnectedException.
     */
    public ResponseLicense addToCustomerAndReturn(final RequestLicenseCustomer licenseCustomer) throws NotConnectedException, UnAuthorizedException {
        // Uses the inherited restAccessPath instead of a literal path segment, so the URL is
        // <credentialUrl>/<restAccessPath>/addToCustomerAndReturn.
        if (!manager.isValidConnection()) {
            throw new NotConnectedException(manager.connectionStatusProperty());
        }
        HttpResponse<ResponseLicense> postResponse = null;
        try {
            postResponse = Unirest.post(manager.getCredentialUrl() + "/" + restAccessPath + "/addToCustomerAndReturn")
                    .header("accept", manager.getCredentialContentType())
                    .header("Content-Type", manager.getCredentialContentType())
                    .header("AccessToken", manager.getAccessToken().getValue())
                    .body(licenseCustomer)
                    .asObject(ResponseLicense.class);
            if (postResponse != null && postResponse.getStatus() == Response.Status.UNAUTHORIZED.getStatusCode()) {
                throw new UnAuthorizedException(manager.getAccessToken());
            }
            // The ResponseLicense is returned without checking its success flag, so callers must
            // inspect it themselves.
            return postResponse.getBody();
        } catch (UnirestException unirestException) {
            unirestException.printStackTrace();
            throw new NotConnectedException(manager.connectionStatusProperty());
        } catch (RuntimeException e) {
            throw new NotConnectedException(manager.connectionStatusProperty());
        }
    }

    /**
     * The generic entity Response is written fully qualified because the JAX-RS Response import is
     * needed for the 401 constant. The license and its usage are wrapped together in one
     * RequestLicenseUsage body.
     */
    public com.britera.entity.rest.response.Response addLicenseUsage(final License license, final LicenseUsage licenseUsage) throws NotConnectedException, UnAuthorizedException {
        if (!manager.isValidConnection()) {
            throw new NotConnectedException(manager.connectionStatusProperty());
        }
        HttpResponse<com.britera.entity.rest.response.Response> postResponse = null;
        try {
            postResponse = Unirest.post(manager.getCredentialUrl() + "/license/addLicenseUsage")
                    .header("accept", manager.getCredentialContentType())
                    .header("Content-Type", manager.getCredentialContentType())
                    .header("AccessToken", manager.getAccessToken().getValue())
                    .body(new RequestLicenseUsage(license, licenseUsage))
                    .asObject(com.britera.entity.rest.response.Response.class);
            if (postResponse != null && postResponse.getStatus() == Response.Status.UNAUTHORIZED.getStatusCode()) {
                throw new UnAuthorizedException(manager.getAccessToken());
            }
            // The body is returned unchecked. Because a transport failure below is swallowed to
            // null, a null result does not tell whether the server recorded the usage.
            return postResponse.getBody();

        } catch (UnirestException u) {
            u.printStackTrace();
            return null;
        }
    }

    /**
     * The license itself is the request body; transport failure or a reply without a body gives
     * null, and a successful reply gives a fixed-size list.
     */
    public List<LicenseUsage> getLicensesUsageForLicense(final License license) throws NotConnectedException, UnAuthorizedException {
        // Requires a valid connection, then posts the license to /license/licenseusage with the
        // access token.
        if (!manager.isValidConnection()) {
            throw new NotConnectedException(manager.connectionStatusProperty());
        }
        HttpResponse<LicenseUsage[]> postResponse = null;
        try {
            postResponse = Unirest.post(manager.getCredentialUrl() + "/license/licenseusage")
                    .header("accept", manager.getCredentialContentType())
                    .header("Content-Type", manager.getCredentialContentType())
                    .header("AccessToken", manager.getAccessToken().getValue())
                    .body(license)
                    .asObject(LicenseUsage[].class);
            // Only 401 is turned into an exception; any other status returns whatever array was
            // decoded.
            if (postResponse != null && postResponse.getStatus() == Response.Status.UNAUTHORIZED.getStatusCode()) {
                throw new UnAuthorizedException(manager.getAccessToken());
            }
            return postResponse.getBody() == null ? null : Arrays.asList(postResponse.getBody());
        } catch (UnirestException unirestException) {
            unirestException.printStackTrace();
            return null;
        }
    }
}

/*
 * Client wrapper for customer endpoints on top of BaseRest: listing a customer's licenses,
 * attaching a serial number, verifying a customer with a code, and creating a customer tied to a
 * serial number. Every method posts to a fixed path under the manager's credential URL and sends
 * the manager's content type as both accept and Content-Type. A missing connection throws
 * NotConnectedException, and a 401 throws UnAuthorizedException where it is checked. Transport
 * errors print a stack trace and give null, so callers must handle null from every method.
 */
package com.britera.client.api;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;
import com.britera.client.BriteraManager;
import com.britera.client.base.BaseRest;
import com.britera.entity.db.Customer;
import com.britera.entity.db.License;
import com.britera.entity.db.SerialNumber;
import com.britera.entity.exception.NotConnectedException;
import com.britera.entity.exception.UnAuthorizedException;
import com.britera.entity.rest.request.RequestCreateCustomerWithSerialNumber;
import com.britera.entity.rest.request.RequestCustomerVerification;
import com.britera.entity.rest.response.ResponseCustomer;
import com.britera.entity.rest.response.ResponseCustomerVerification;

import java.util.Arrays;
import java.util.List;

import javax.ws.rs.core.Response;

public class CustomerRest extends BaseRest<Customer, ResponseCustomer> {

    public CustomerRest(BriteraManager manager) {
        super(manager, Customer.class, ResponseCustomer.class, Customer[].class, "customer");
    }

    /**
     * Returns null rather than throwing when the HTTP call itself fails or the reply has no body; a
     * 401 reply surfaces as UnAuthorizedException.
     */
    public List<License> getLicensesForCustomer(final Customer customer) throws NotConnectedException, UnAuthorizedException {
        // Requires a valid connection. The customer's id goes into the path and no body is sent,
        // so id 42 posts to <credentialUrl>/customer/licenses/42. A null customer fails on getId
        // before any request is made.
        if (!manager.isValidConnection()) {
            throw new NotConnectedException(manager.connectionStatusProperty());
        }
        HttpResponse<License[]> postResponse = null;
        try {
            postResponse = Unirest.post(manager.getCredentialUrl() + "/customer/licenses/" + customer.getId())
                    .header("accept", manager.getCredentialContentType())
                    .header("Content-Type", manager.getCredentialContentType())
                    .header("AccessToken", manager.getAccessToken().getValue())
                    .asObject(License[].class);
            if (postResponse != null && postResponse.getStatus() == Response.Status.UNAUTHORIZED.getStatusCode()) {
                throw new UnAuthorizedException(manager.getAccessToken());
            }
            // Arrays.asList wraps the decoded array without copying, so the list is fixed-size and
            // callers cannot add or remove entries.
            return postResponse.getBody() == null ? null : Arrays.asList(postResponse.getBody());
        } catch (UnirestException unirestException) {
            unirestException.printStackTrace();
            return null;
        }
    }

    /**
     * Sends the serial number as the body together with the access token. No 401 check is made
     * here, so an unauthorized reply comes back as whatever body was decoded, and a transport
     * error yields null.
     */
    public ResponseCustomer attachSerial(final SerialNumber serialNumber) throws NotConnectedException {
        if (!manager.isValidConnection()) {
            throw new NotConnectedException(manager.connectionStatusProperty());
        }
        HttpResponse<ResponseCustomer> postResponse = null;
        try {
            postResponse = Unirest.post(manager.getCredentialUrl() + "/customer/attachSerial")
                    .header("accept", manager.getCredentialContentType())
                    .header("Content-Type", manager.getCredentialContentType())
                    .header("AccessToken", manager.getAccessToken().getValue())
                    .body(serialNumber)
                    .asObject(ResponseCustomer.class);
            return postResponse.getBody();
        } catch (UnirestException unirestException) {
            unirestException.printStackTrace();
            return null;
        }
    }

    /**
     * Gates on isConnected rather than isValidConnection and sends no AccessToken header. The
     * customer and code travel together in a RequestCustomerVerification body.
     */
    public ResponseCustomerVerification verify(final Customer customer, final String verificationCode) throws NotConnectedException, UnAuthorizedException {
        if (!manager.isConnected()) {
            throw new NotConnectedException(manager.connectionStatusProperty());
        }
        HttpResponse<ResponseCustomerVerification> postResponse = null;
        try {
            postResponse = Unirest.post(manager.getCredentialUrl() + "/customer/verification")
                    .header("accept", manager.getCredentialContentType())
                    .header("Content-Type", manager.getCredentialContentType())
                    .body(new RequestCustomerVerification(customer, verificationCode))
                    .asObject(ResponseCustomerVerification.class);
            if (postResponse != null && postResponse.getStatus() == Response.Status.UNAUTHORIZED.getStatusCode()) {
                // Builds the exception from the manager's access token even though this request
                // did not send one.
                throw new UnAuthorizedException(manager.getAccessToken());
            }
            final ResponseCustomerVerification response = postResponse.getBody();
            // A reply whose success flag is false is reported as null, the same as a missing body,
            // so callers cannot tell a rejected code from an empty reply.
            if (response == null || !response.isSuccess()) {
                return null;
            }
            return response;
        } catch (UnirestException unirestException) {
            unirestException.printStackTrace();
            return null;
        }
    }

    /**
     * Like verify, this checks only isConnected and omits the AccessToken header. The customer and
     * serial number are sent together in one RequestCreateCustomerWithSerialNumber body.
     */
    public ResponseCustomer createNewCustomerWithSerialNumber(final Customer customer, final SerialNumber currentSerialNumber) throws NotConnectedException, UnAuthorizedException {
        if (!manager.isConnected()) {
            throw new NotConnectedException(manager.connectionStatusProperty());
        }
        HttpResponse<ResponseCustomer> postResponse = null;
        try {
            postResponse = Unirest.post(manager.getCredentialUrl() + "/customer/createWithSerialNumber")
                    .header("accept", manager.getCredentialContentType())
                    .header("Content-Type", manager.getCredentialContentType())
                    .body(new RequestCreateCustomerWithSerialNumber(customer, currentSerialNumber))
                    .asObject(ResponseCustomer.class);
            if (postResponse != null && postResponse.getStatus() == Response.Status.UNAUTHORIZED.getStatusCode()) {
                throw new UnAuthorizedException(manager.getAccessToken());
            }
            final ResponseCustomer response = postResponse.getBody();
            // Only a reply flagged successful is returned. A failure reply is dropped in favour of
            // null, so its contents never reach the caller.
            if (response == null || !response.isSuccess()) {
                return null;
            }
            return response;
        } catch (UnirestException unirestException) {
            unirestException.printStackTrace();
            return null;
        }

    }
}

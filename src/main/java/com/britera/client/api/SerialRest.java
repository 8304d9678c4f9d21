/*
 * Client wrapper for serial numbers on top of BaseRest: creating a serial for a product, creating
 * one for a product and reseller, and activating a serial from its text. The two create methods
 * need a valid connection and the access token, and they unwrap the serial number from a
 * ResponseSerialNumber. Activation checks only isConnected, sends no token and returns the whole
 * activation response. In all three methods a 401 throws UnAuthorizedException, while a transport
 * error or a reply not flagged successful yields null.
 */
package com.britera.client.api;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;
import com.britera.client.BriteraManager;
import com.britera.client.base.BaseRest;
import com.britera.entity.db.Product;
import com.britera.entity.db.Reseller;
import com.britera.entity.db.SerialNumber;
import com.britera.entity.exception.NotConnectedException;
import com.britera.entity.exception.UnAuthorizedException;
import com.britera.entity.rest.ProductReseller;
import com.britera.entity.rest.request.RequestSerialActivation;
import com.britera.entity.rest.response.ResponseSerialActivation;
import com.britera.entity.rest.response.ResponseSerialNumber;

import javax.ws.rs.core.Response;

public class SerialRest extends BaseRest<SerialNumber, ResponseSerialNumber> {

    public SerialRest(BriteraManager manager) {
        super(manager, SerialNumber.class, ResponseSerialNumber.class, SerialNumber[].class, "serial");
    }

    /**
     * Posts the product itself as the body. The result is the serial carried inside the response,
     * so the rest of the response is discarded.
     */
    public SerialNumber createSerialForProduct(final Product product) throws NotConnectedException, UnAuthorizedException {
        if (!manager.isValidConnection()) {
            throw new NotConnectedException(manager.connectionStatusProperty());
        }
        HttpResponse<ResponseSerialNumber> postResponse = null;
        try {
            postResponse = Unirest.post(manager.getCredentialUrl() + "/serial/createSerialForProduct")
                    .header("accept", manager.getCredentialContentType())
                    .header("Content-Type", manager.getCredentialContentType())
                    .header("AccessToken", manager.getAccessToken().getValue())
                    .body(product)
                    .asObject(ResponseSerialNumber.class);
            if (postResponse != null && postResponse.getStatus() == Response.Status.UNAUTHORIZED.getStatusCode()) {
                throw new UnAuthorizedException(manager.getAccessToken());
            }
            final ResponseSerialNumber response = postResponse.getBody();
            // A missing body and success false both give null, so a returned serial always comes
            // from a reply marked successful.
            if (response == null || !response.isSuccess()) {
                return null;
            }
            return response.getSerialNumber();
        } catch (UnirestException u) {
            u.printStackTrace();
            return null;
        }
    }

    /**
     * Sends the product and reseller paired in one ProductReseller body. Failure handling matches
     * createSerialForProduct: null on a transport error, a missing body or an unsuccessful reply.
     */
    public SerialNumber createSerialForProductReseller(final Product product, final Reseller reseller) throws NotConnectedException, UnAuthorizedException {
        if (!manager.isValidConnection()) {
            throw new NotConnectedException(manager.connectionStatusProperty());
        }
        HttpResponse<ResponseSerialNumber> postResponse = null;
        try {
            postResponse = Unirest.post(manager.getCredentialUrl() + "/serial/createSerialForProductResellerLicenseType")
                    .header("accept", manager.getCredentialContentType())
                    .header("Content-Type", manager.getCredentialContentType())
                    .header("AccessToken", manager.getAccessToken().getValue())
                    .body(new ProductReseller(product, reseller))
                    .asObject(ResponseSerialNumber.class);
            if (postResponse != null && postResponse.getStatus() == Response.Status.UNAUTHORIZED.getStatusCode()) {
                throw new UnAuthorizedException(manager.getAccessToken());
            }
            final ResponseSerialNumber response = postResponse.getBody();
            if (response == null || !response.isSuccess()) {
                return null;
            }
            return response.getSerialNumber();
        } catch (UnirestException unirestException) {
            unirestException.printStackTrace();
            return null;
        }
    }


    /**
     * Takes the serial as a plain string wrapped in RequestSerialActivation. Like the customer
     * verification call, it checks only isConnected and sends no AccessToken header.
     */
    public ResponseSerialActivation activateSerial(final String serialNumber) throws NotConnectedException, UnAuthorizedException {
        if (!manager.isConnected()) {
            throw new NotConnectedException(manager.connectionStatusProperty());
        }
        HttpResponse<ResponseSerialActivation> postResponse = null;
        try {
            postResponse = Unirest.post(manager.getCredentialUrl() + "/serial/activate")
                    .header("accept", manager.getCredentialContentType())
                    .header("Content-Type", manager.getCredentialContentType())
                    .body(new RequestSerialActivation(serialNumber))
                    .asObject(ResponseSerialActivation.class);
            if (postResponse != null && postResponse.getStatus() == Response.Status.UNAUTHORIZED.getStatusCode()) {
                throw new UnAuthorizedException(manager.getAccessToken());
            }
            final ResponseSerialActivation response = postResponse.getBody();
            // Unlike the create methods, this returns the full activation response, but only when
            // its success flag is set; otherwise it returns null.
            if (response == null || !response.isSuccess()) {
                return null;
            }
            return response;
        } catch (UnirestException unirestException) {
            // A transport error is printed and swallowed, so null here covers both a failed
            // request and a rejected activation.
            unirestException.printStackTrace();
            return null;
        }
    }
}

/*
 * Client wrapper for configuration entries, built on BaseRest, to which the constructor passes the
 * Configuration entity, response and array classes and the string "configuration". getValue
 * fetches one entry by name. It checks the manager's connection, posts with the access token
 * header and decodes the reply as a Configuration.
 */
package com.britera.client.api;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;
import com.britera.client.BriteraManager;
import com.britera.client.base.BaseRest;
import com.britera.entity.db.Configuration;
import com.britera.entity.exception.NotConnectedException;
import com.britera.entity.exception.UnAuthorizedException;
import com.britera.entity.rest.response.ResponseConfiguration;

import javax.ws.rs.core.Response;

public class ConfigurationRest extends BaseRest<Configuration, ResponseConfiguration> {

    public ConfigurationRest(BriteraManager manager) {
        super(manager, Configuration.class, ResponseConfiguration.class, Configuration[].class, "configuration");
    }

    /**
     * Throws NotConnectedException before any request when the connection is not valid. The name
     * is appended to the path as-is, so getValue("x") posts to
     * <credentialUrl>/<restAccessPath>/getValue/x.
     */
    public Configuration getValue(final String name) throws NotConnectedException, UnAuthorizedException {
        if (!manager.isValidConnection()) {
            throw new NotConnectedException(manager.connectionStatusProperty());
        }
        HttpResponse<Configuration> postResponse = null;
        try {
            postResponse = Unirest.post(manager.getCredentialUrl() + "/" + restAccessPath + "/getValue/" + name)
                    .header("accept", manager.getCredentialContentType())
                    .header("Content-Type", manager.getCredentialContentType())
                    .header("AccessToken", manager.getAccessToken().getValue())
                    .asObject(Configuration.class);
            // Only status 401 is mapped to an exception; any other status returns whatever body
            // was decoded.
            if (postResponse != null && postResponse.getStatus() == Response.Status.UNAUTHORIZED.getStatusCode()) {
                throw new UnAuthorizedException(manager.getAccessToken());
            }
            return postResponse.getBody();
        } catch (UnirestException unirestException) {
            unirestException.printStackTrace();
            throw new NotConnectedException(manager.connectionStatusProperty());
        } catch (RuntimeException e) {
            // A RuntimeException raised while building the request or reading the reply is
            // reported as a lost connection instead of being propagated.
            throw new NotConnectedException(manager.connectionStatusProperty());
        }
    }
}

package com.britera.entity.rest.response;

import com.britera.entity.rest.AccessToken;

/**
 * The server's answer: whether the call succeeded and, where it gives one, the access token.
 */
public class Response {

    /**
     * False by default, so a body without success reads as a failed call.
     */
    private boolean success;
    /**
     * Stays null when the server sends no token.
     */
    private AccessToken accessToken;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}

package com.britera.entity.exception;

import com.britera.entity.rest.AccessToken;

/**
 * The server refused the call, as the access token or the login is not valid.
 */
public class UnAuthorizedException extends Exception {

    private final AccessToken accessToken;

    /**
     * @param accessToken the access token that was refused.
     */
    public UnAuthorizedException(AccessToken accessToken) {
        // Kept as given, null included, so the caller can see which token was refused.
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}

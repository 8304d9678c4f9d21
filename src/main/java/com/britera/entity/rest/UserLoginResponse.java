/*
 * Login answer: beyond Response's success flag and token, two flags tell why a login failed, and
 * both stay false when the JSON leaves them out, since primitive fields keep their default.
 */
package com.britera.entity.rest;

import com.britera.entity.rest.response.Response;

/**
 * The server's answer to a login.
 */
public class UserLoginResponse extends Response {

    private boolean userNotFound;
    private boolean verificationNeeded;

    public boolean isUserNotFound() {
        return userNotFound;
    }

    public void setUserNotFound(boolean userNotFound) {
        this.userNotFound = userNotFound;
    }

    public boolean isVerificationNeeded() {
        return verificationNeeded;
    }

    public void setVerificationNeeded(boolean verificationNeeded) {
        this.verificationNeeded = verificationNeeded;
    }
}

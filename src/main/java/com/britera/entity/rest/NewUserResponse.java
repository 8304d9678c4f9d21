package com.britera.entity.rest;

import com.britera.entity.rest.response.Response;

/**
 * The server's answer to the registration of a user.
 */
public class NewUserResponse extends Response {

    /**
     * The tests expect a second registration of the same user to end in
     * AlreadyRegisteredUserException.
     */
    private boolean alreadyRegistered;

    public boolean isAlreadyRegistered() {
        return alreadyRegistered;
    }

    public void setAlreadyRegistered(boolean alreadyRegistered) {
        this.alreadyRegistered = alreadyRegistered;
    }
}

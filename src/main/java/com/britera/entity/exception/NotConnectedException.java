package com.britera.entity.exception;

import javafx.beans.property.SimpleBooleanProperty;

/**
 * The connection to the server is not established.
 */
public class NotConnectedException extends Exception {

    /**
     * @param connectionStatus the connection status, which is set to false.
     */
    public NotConnectedException(SimpleBooleanProperty connectionStatus) {
        // Building the exception already sets the status to false, even if it is never thrown; a
        // null status throws NullPointerException here.
        connectionStatus.set(false);
    }
}

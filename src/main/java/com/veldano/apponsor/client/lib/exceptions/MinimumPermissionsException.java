/*
 * Gives MessageException a fixed message and message key and takes no arguments, so it does not
 * say which permission is absent.
 */
package com.veldano.apponsor.client.lib.exceptions;

/**
 * Thrown when the permissions that the manager needs are not granted.
 */
public class MinimumPermissionsException extends MessageException {

    /**
     * Constructor.
     */
    public MinimumPermissionsException() {
        super("The app does not have the minimum permissions that Apponsor needs.", "com.veldano.apponsor.exception.minimum.permissions");
    }
}

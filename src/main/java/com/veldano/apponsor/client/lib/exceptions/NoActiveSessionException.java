/*
 * Passes a fixed message and message key to MessageException; it takes no arguments and no cause.
 */
package com.veldano.apponsor.client.lib.exceptions;

/**
 * Thrown when no valid session is stored.
 */
public class NoActiveSessionException extends MessageException {

    /**
     * Constructor.
     */
    public NoActiveSessionException() {
        super("There is no active Apponsor session.", "com.veldano.apponsor.exception.no.active.session");
    }
}

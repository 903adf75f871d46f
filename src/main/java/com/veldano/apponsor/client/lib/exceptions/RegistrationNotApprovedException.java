/*
 * Passes a fixed message and message key to MessageException; the constructor takes no arguments
 * and attaches no cause.
 */
package com.veldano.apponsor.client.lib.exceptions;

/**
 * Thrown when a registration is started without the user's approval.
 */
public class RegistrationNotApprovedException extends MessageException {

    /**
     * Constructor.
     */
    public RegistrationNotApprovedException() {
        super("The registration was not approved.", "com.veldano.apponsor.exception.registration.not.approved");
    }
}

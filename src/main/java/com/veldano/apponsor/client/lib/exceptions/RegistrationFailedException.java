/*
 * Passes the message and message key from the service's answer straight to MessageException, so
 * the text shown is the server's, not a fixed one.
 */
package com.veldano.apponsor.client.lib.exceptions;

/**
 * Thrown when the service could not complete a registration.
 */
public class RegistrationFailedException extends MessageException {

    /**
     * Constructor.
     * @param message The message of the service.
     * @param messageKey The message key of the service.
     */
    public RegistrationFailedException(final String message, final String messageKey) {
        super(message, messageKey);
    }
}

/*
 * Carries the message and message key of the service's refusal, passing both unchanged to
 * MessageException, without a cause.
 */
package com.veldano.apponsor.client.lib.exceptions;

/**
 * Thrown when the service refuses a registration as invalid.
 */
public class InvalidRegistrationException extends MessageException {

    /**
     * Constructor.
     * @param message The message of the service.
     * @param messageKey The message key of the service.
     */
    public InvalidRegistrationException(final String message, final String messageKey) {
        super(message, messageKey);
    }
}

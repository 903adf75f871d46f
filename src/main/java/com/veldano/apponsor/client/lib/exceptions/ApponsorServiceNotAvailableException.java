/*
 * Keeps the failure that stopped a service call as its cause, along with a fixed message and
 * message key for MessageException.
 */
package com.veldano.apponsor.client.lib.exceptions;

/**
 * Thrown when a request to the service fails.
 */
public class ApponsorServiceNotAvailableException extends MessageException {

    /**
     * Constructor.
     * @param cause The cause.
     */
    public ApponsorServiceNotAvailableException(final Throwable cause) {
        super("The Apponsor service is not available.", "com.veldano.apponsor.exception.apponsor.service.not.available", cause);
    }
}

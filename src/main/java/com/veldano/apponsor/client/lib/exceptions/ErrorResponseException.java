/*
 * Passes the service's own message and message key to MessageException unchanged, so the text
 * comes from the server rather than from here.
 */
package com.veldano.apponsor.client.lib.exceptions;

/**
 * Thrown when the service answers with an error response.
 */
public class ErrorResponseException extends MessageException {

    /**
     * Constructor.
     * @param message The message of the service.
     * @param messageKey The message key of the service.
     */
    public ErrorResponseException(final String message, final String messageKey) {
        super(message, messageKey);
    }
}

/*
 * Keeps one generic message for every missing attribute; only the message key passed by the caller
 * tells which attribute is missing.
 */
package com.veldano.apponsor.client.lib.exceptions;

/**
 * Thrown when a required configuration attribute is not set.
 */
public class MissingConfigurationAttributeException extends MessageException {

    /**
     * Constructor.
     * @param messageKey The message key naming the missing attribute.
     */
    public MissingConfigurationAttributeException(final String messageKey) {
        super("A required configuration attribute is missing.", messageKey);
    }
}

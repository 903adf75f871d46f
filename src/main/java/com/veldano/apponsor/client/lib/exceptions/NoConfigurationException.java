/*
 * Builds its MessageException from a fixed message and message key only; there is no constructor
 * that takes a cause.
 */
package com.veldano.apponsor.client.lib.exceptions;

/**
 * Thrown when the manager is created without a configuration.
 */
public class NoConfigurationException extends MessageException {

    /**
     * Constructor.
     */
    public NoConfigurationException() {
        super("No Apponsor configuration is given.", "com.veldano.apponsor.exception.no.configuration");
    }
}

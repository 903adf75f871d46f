/*
 * Passes a fixed message and message key to MessageException and takes no arguments, so it carries
 * no detail about the network.
 */
package com.veldano.apponsor.client.lib.exceptions;

/**
 * Thrown when neither wifi nor mobile network is connected.
 */
public class NoNetworkConnectionException extends MessageException {

    /**
     * Constructor.
     */
    public NoNetworkConnectionException() {
        super("There is no network connection.", "com.veldano.apponsor.exception.no.network.connection");
    }
}

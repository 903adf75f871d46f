/*
 * Passes a fixed English message and message key to MessageException; no cause is attached, so no
 * underlying error travels with it.
 */
package com.veldano.apponsor.client.lib.exceptions;

/**
 * Thrown when the service does not answer although a network is connected.
 */
public class ApponsorServerNotReachableException extends MessageException {

    /**
     * Constructor.
     */
    public ApponsorServerNotReachableException() {
        super("The Apponsor server can not be reached.", "com.veldano.apponsor.exception.apponsor.server.not.reachable");
    }
}

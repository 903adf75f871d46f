/*
 * Uses a fixed message and message key for MessageException; it has no constructor arguments and
 * no cause.
 */
package com.veldano.apponsor.client.lib.exceptions;

/**
 * Thrown when the sponsor search gives no sponsor.
 */
public class NoSponsorFoundException extends MessageException {

    /**
     * Constructor.
     */
    public NoSponsorFoundException() {
        super("No sponsor was found.", "com.veldano.apponsor.exception.no.sponsor.found");
    }
}

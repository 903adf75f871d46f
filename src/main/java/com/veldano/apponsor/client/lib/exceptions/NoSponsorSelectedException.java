/*
 * Gives MessageException one fixed message and one fixed message key; the constructor takes no
 * arguments and no cause.
 */
package com.veldano.apponsor.client.lib.exceptions;

/**
 * Thrown when a sponsor is needed but none is selected.
 */
public class NoSponsorSelectedException extends MessageException {

    /**
     * Constructor.
     */
    public NoSponsorSelectedException() {
        super("No sponsor is selected.", "com.veldano.apponsor.exception.no.sponsor.selected");
    }
}

/*
 * A fixed message and message key go to MessageException; the constructor takes nothing.
 */
package com.veldano.apponsor.client.lib.exceptions;

/**
 * Thrown when the manager is created without an activity.
 */
public class NoContextException extends MessageException {

    /**
     * Constructor.
     */
    public NoContextException() {
        super("No context is given.", "com.veldano.apponsor.exception.no.context");
    }
}

/*
 * Gives MessageException a fixed message and a fixed message key; nothing about the failed request
 * is attached as a cause.
 */
package com.veldano.apponsor.client.lib.exceptions;

/**
 * Thrown when the state can not be requested and none is stored.
 */
public class UnknownOfflineStateException extends MessageException {

    /**
     * Constructor.
     */
    public UnknownOfflineStateException() {
        super("The state can not be determined offline.", "com.veldano.apponsor.exception.unknown.offline.state");
    }
}

/*
 * Gives MessageException a fixed English message that points to ApponsorManager.init, plus a fixed
 * message key; it takes no cause.
 */
package com.veldano.apponsor.client.lib.exceptions;

/**
 * Thrown when the manager is used before it is initialized.
 */
public class ApponsorManagerNotInitializedException extends MessageException {

    /**
     * Constructor.
     */
    public ApponsorManagerNotInitializedException() {
        super("The Apponsor manager is not initialized. Call ApponsorManager.init first.", "com.veldano.apponsor.exception.apponsor.manager.not.initialized");
    }
}

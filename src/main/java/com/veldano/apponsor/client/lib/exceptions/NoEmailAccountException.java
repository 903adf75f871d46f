/*
 * DeviceIdentity.prepareProfile throws it when the profile asks for email or displayname and no
 * Google account is found.
 */
package com.veldano.apponsor.client.lib.exceptions;

/**
 * Thrown when the device has no account to identify the user.
 */
public class NoEmailAccountException extends MessageException {

    /**
     * Constructor.
     */
    public NoEmailAccountException() {
        super("No e-mail account is set up on this device.", "com.veldano.apponsor.exception.no.email.account");
    }
}

/*
 * Gives MessageException a fixed user-facing message and a fixed message key; it takes no
 * arguments and no cause.
 */
package com.veldano.apponsor.client.lib.exceptions;

/**
 * Thrown when the country of the device is not supported by the service.
 */
public class CountryNotAllowedException extends MessageException {

    /**
     * Constructor.
     */
    public CountryNotAllowedException() {
        super("Apponsor is not available in your country.", "com.veldano.apponsor.exception.country.not.allowed");
    }
}

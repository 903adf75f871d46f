/*
 * Holds a fixed message and message key for MessageException and does not record which id lookup
 * failed.
 */
package com.veldano.apponsor.client.lib.exceptions;

/**
 * Thrown when neither the device id nor the Android id is available.
 */
public class NoDeviceIdException extends MessageException {

    /**
     * Constructor.
     */
    public NoDeviceIdException() {
        super("The device id can not be determined.", "com.veldano.apponsor.exception.no.device.id");
    }
}

/*
 * ApponsorService.post throws it both for a status other than 200 and for any IOException, always
 * with the same fixed message and no cause.
 */
package com.veldano.apponsor.client.lib.exceptions;

/**
 * Thrown when a request to the service fails or is not answered with status 200.
 */
public class DoRequestException extends MessageException {

    /**
     * Constructor.
     */
    public DoRequestException() {
        super("The request to the Apponsor service failed.", "com.veldano.apponsor.exception.do.request");
    }
}

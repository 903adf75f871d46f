/*
 * ApponsorService throws it whenever an answer fails to parse, dropping the JSONException; the
 * message and key are fixed.
 */
package com.veldano.apponsor.client.lib.exceptions;

/**
 * Thrown when an answer of the service can not be parsed.
 */
public class InvalidJSONResponseException extends MessageException {

    /**
     * Constructor.
     */
    public InvalidJSONResponseException() {
        super("The Apponsor service sent an invalid response.", "com.veldano.apponsor.exception.invalid.json.resobse");
    }
}

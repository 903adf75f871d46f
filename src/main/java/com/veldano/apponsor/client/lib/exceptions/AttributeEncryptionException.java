/*
 * Keeps the encryption failure as its cause; DeviceIdentity.prepareProfile throws it for any error
 * in creating the encrypter or encrypting.
 */
package com.veldano.apponsor.client.lib.exceptions;

/**
 * Thrown when a profile attribute or the sponsor text can not be encrypted.
 */
public class AttributeEncryptionException extends MessageException {

    /**
     * Constructor.
     * @param cause The cause.
     */
    public AttributeEncryptionException(final Throwable cause) {
        super("The profile attributes can not be encrypted.", "com.veldano.apponsor.exception.attribute.encryption", cause);
    }
}

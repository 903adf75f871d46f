package com.veldano.apponsor.client.lib.messages;

/**
 * Implemented by every text carrier: the key is used for resource lookup and the message as
 * fallback text.
 */
public interface Message {

    /**
     * Gets the message.
     * 
     * @return The message.
     */
    public String getMessage();

    /**
     * Gets the message key.
     * 
     * @return The message key.
     */
    public String getMessageKey();
}

package com.veldano.apponsor.client.lib.messages;

/**
 * The payment result enumeration.
 */
public enum Payment {

    /**
     * Filled from the "payment" JSON string through DialogHelper.findByName, so these names are
     * what the server text is looked up by.
     */
    PENDING,
    PAYED,
    NOTPAYED,
    UNKNOWN
}

/*
 * States a state response can report, set directly or parsed from JSON.
 */
package com.veldano.apponsor.client.lib.messages;

public enum State {
    UNKNOWN,
    REGISTERED,
    BLOCKED,
    EXPIRED
}

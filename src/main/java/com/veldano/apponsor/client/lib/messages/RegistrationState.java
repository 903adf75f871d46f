/*
 * Outcomes a registration response can report, read from its registrationState field.
 */
package com.veldano.apponsor.client.lib.messages;

public enum RegistrationState {
    SUCCESSFUL,
    FAILED,
    REGISTERED,
    INVALID
}

/*
 * Kind of reply a response carries, read from its responseType field.
 */
package com.veldano.apponsor.client.lib.messages;

public enum ResponseType {

    DATA,
    ERROR
}

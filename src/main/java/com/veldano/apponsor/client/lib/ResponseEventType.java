/*
 * Two kinds of response event: a normal response or an exception.
 */
package com.veldano.apponsor.client.lib;

public enum ResponseEventType {
	RESPONSE,
	EXCEPTION
}

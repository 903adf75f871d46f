package com.veldano.apponsor.client.lib.util;

/**
 * Told when a response or exception dialog has been closed.
 */
public interface ResponseHandler {

	/**
	 * Called once the dialog is dismissed, in whichever way.
	 */
	void onErrorDialogClose();
}

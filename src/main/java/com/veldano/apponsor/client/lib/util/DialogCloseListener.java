/*
 * Forwards the dismissal of a library dialog to its ResponseHandler, so the handler learns of
 * every close, whether by button, back key or code.
 */
package com.veldano.apponsor.client.lib.util;

import android.content.DialogInterface;

/**
 * Tells the response handler that its dialog is closed.
 */
final class DialogCloseListener implements DialogInterface.OnDismissListener {

	private ResponseHandler handler;

	DialogCloseListener(ResponseHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		this.handler.onErrorDialogClose();
	}
}

/*
 * Dismisses the privacy policy dialog that RegisterActivity builds from its options menu when the
 * dialog's OK button is clicked.
 */
package com.veldano.apponsor.client.lib;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the privacy policy dialog.
 */
final class PrivacyPolicyCloseListener implements View.OnClickListener {

	private Dialog dialog;

	PrivacyPolicyCloseListener(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		this.dialog.dismiss();
	}
}

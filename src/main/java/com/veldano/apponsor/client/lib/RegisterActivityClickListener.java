/*
 * Forwards a click on Submit or Cancel to RegisterActivity.answer, with the submit flag fixed when
 * the listener is created.
 */
package com.veldano.apponsor.client.lib;

import android.view.View;

/**
 * Submits or cancels the registration screen.
 */
final class RegisterActivityClickListener implements View.OnClickListener {

	private RegisterActivity activity;
	private boolean submit;

	RegisterActivityClickListener(RegisterActivity activity, boolean submit) {
		this.activity = activity;
		this.submit = submit;
	}

	@Override
	public final void onClick(View view) {
		this.activity.answer(this.submit);
	}
}

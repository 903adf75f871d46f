/*
 * Click listener that calls finish on the UnsupportedCountryActivity it was built with whenever
 * the attached view is clicked.
 */
package com.veldano.apponsor.client.lib;

import android.view.View;

final class UnsupportedCountryCloseListener implements View.OnClickListener {

	private UnsupportedCountryActivity activity;
	
	UnsupportedCountryCloseListener(UnsupportedCountryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view) {
		activity.finish();
	}
}

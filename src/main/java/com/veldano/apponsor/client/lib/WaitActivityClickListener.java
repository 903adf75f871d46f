/*
 * Click listener that calls openApponsorWebsite on the WaitActivity it was given, once per click
 * of the attached view.
 */
package com.veldano.apponsor.client.lib;

import android.view.View;

final class WaitActivityClickListener implements View.OnClickListener {
	
	private WaitActivity activity;
	
	WaitActivityClickListener(WaitActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view) {
		this.activity.openApponsorWebsite();
	}
}

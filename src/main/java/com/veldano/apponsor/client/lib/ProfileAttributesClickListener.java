/*
 * Each click on the attached view opens a list dialog titled with the profile-attributes string.
 * The dialog is filled by a ProfileAttributeAdapter over the activity's profile.
 */
package com.veldano.apponsor.client.lib;

import android.view.View;

import com.veldano.apponsor.client.lib.adapter.ProfileAttributeAdapter;
import com.veldano.apponsor.client.lib.util.DialogHelper;

final class ProfileAttributesClickListener implements View.OnClickListener {

	private RegisterActivity activity;
	
	ProfileAttributesClickListener(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// The adapter is built anew on every click, so activity.profile is read at click time.
		DialogHelper.showListDialog(activity, R.string.apponsor_dialog_profile_attributes_list, new ProfileAttributeAdapter(this.activity, this.activity.profile));
	}
}

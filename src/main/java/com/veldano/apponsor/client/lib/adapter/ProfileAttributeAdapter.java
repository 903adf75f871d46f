package com.veldano.apponsor.client.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veldano.apponsor.client.lib.R;
import com.veldano.apponsor.client.lib.common.ProfileAttribute;
import com.veldano.apponsor.client.lib.messages.sponsor.SponsorProfile;
import com.veldano.apponsor.client.lib.util.DialogHelper;

import java.util.List;

/**
 * The {@link ProfileAttributeAdapter} helps to show a formatted list of the profile attributes of a {@link SponsorProfile}.
 * 
 * @see SponsorProfile
 * 
 */
public final class ProfileAttributeAdapter extends ArrayAdapter<String[]> {

	private List<String[]> attributes;
	private Context context;

	/**
	 * Standard constructor. Initializes the {@link ProfileAttributeAdapter} using a given context, using it as a parent and passing the given {@link SponsorProfile}.
	 * 
	 * @param context
	 *            The context instance in which the adapter is used. Uses a reference of it as a parent to the super class instance.
	 * @param profile
	 *            The matching {@link SponsorProfile} instance that contains profile attributes.
	 */
	public ProfileAttributeAdapter(Context context, SponsorProfile profile) {
		// The base adapter and the field each get their own result of copyAttributes. getView
		// reads only the field, so the two must hold the same entries in the same order, or rows
		// will not match positions.
		super(context, R.layout.profile_attribute_row, DialogHelper.copyAttributes(profile.getAttributes()));
		this.attributes = DialogHelper.copyAttributes(profile.getAttributes());
		this.context = context;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.profile_attribute_row, parent, false);

		TextView name = (TextView) rowView.findViewById(R.id.apoProfAttrListRowColumnName);
		TextView value = (TextView) rowView.findViewById(R.id.apoProfAttrListRowColumnValue);

		// Each entry is a String array. Index 0 is the attribute name, mapped through
		// ProfileAttribute to the label resource. Index 1 is the value, shown unchanged.
		String s[] = this.attributes.get(position);
		name.setText(ProfileAttribute.getByAttributeName(s[0]).getResourceId());
		value.setText(s[1]);

		return rowView;
	}
}

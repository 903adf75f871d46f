/*
 * Lists the attributes used in profile and sponsor-search messages, pairing each name on the wire
 * with a label string resource. getByAttributeName finds an attribute by scanning values() and
 * gives null for an unknown name. DeviceIdentity relies on it to choose which device value to
 * read.
 */
package com.veldano.apponsor.client.lib.common;

import com.veldano.apponsor.client.lib.R;

/**
 * The attributes a sponsor profile or the sponsor search can hold, each with its name in the
 * service's messages and its label.
 */
public enum ProfileAttribute {
	DISPLAYNAME("displayname", R.string.apponsor_profile_attribute_labels_displayname),
	LOCALE("locale", R.string.apponsor_profile_attribute_labels_locale),
	EMAIL("email", R.string.apponsor_profile_attribute_labels_email),
	CARRIER("carrier", R.string.apponsor_profile_attribute_labels_carrier),
	SIMOPERATOR("simoperator", R.string.apponsor_profile_attribute_labels_sim_operator),
	MODEL("model", R.string.apponsor_profile_attribute_labels_model),
	EMAILDOMAIN("emaildomain", R.string.apponsor_profile_attribute_labels_emaildomain),
	SPONSORTEXT("sponsortext", R.string.apponsor_profile_attribute_labels_sponsortext);

	private final String attributeName;
	private final int resourceId;

	private ProfileAttribute(String attributeName, int resourceId) {
		this.attributeName = attributeName;
		this.resourceId = resourceId;
	}

	/**
	 * @return The name of the attribute in the service's messages.
	 */
	public String getAttributeName() {
		return this.attributeName;
	}

	/**
	 * @return The string resource id of the attribute's label.
	 */
	public int getResourceId() {
		return this.resourceId;
	}

	/**
	 * @param attributeName
	 *            The name of the attribute in the service's messages.
	 * @return The attribute with that name or <code>null</code>.
	 */
	public static ProfileAttribute getByAttributeName(String attributeName) {
		for (ProfileAttribute attribute : values()) {
			// Matching is exact and case-sensitive, so "Email" matches nothing.
			if (attribute.attributeName.equals(attributeName)) {
				return attribute;
			}
		}
		// Null, not an exception, marks an unknown name, so callers must check for it before
		// switching.
		return null;
	}
}

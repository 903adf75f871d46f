package com.veldano.apponsor.client.lib.messages.sponsor;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The Maps are HashMaps of attribute name to value, created by the three-argument constructor.
 */
public final class SponsorProfile implements Serializable {

    private String profileName;

    private Map<String, String> attributes;

    private String[] permissions;

    /**
     * Starts with the same keys and empty values as attributes but is a separate map, so an edit
     * to one does not show in the other.
     */
    private Map<String, String> attributeCopy;

    /**
     * Constructor
     */
    public SponsorProfile() {
        super();
    }

    /**
     * The sponsor profile.
     * 
     * @param name
     *            The name of the profile.
     * @param attributes
     *            The attribute names, each initialized with an empty value.
     * @param permissions
     *            The profile permissions.
     */
    public SponsorProfile(final String name, final String[] attributes, final String[] permissions) {
        super();
        this.profileName = name;
        this.attributes = new HashMap<String, String>();
        this.attributeCopy = new HashMap<String, String>();
        final String emptyValue = "";
        // Duplicate attribute names collapse into one key. A null attributes array throws
        // NullPointerException.
        for (int i = 0; i < attributes.length; i++) {
            String key = attributes[i];
            this.attributes.put(key, emptyValue);
            this.attributeCopy.put(key, emptyValue);
        }
        // Stored as passed. Sponsor passes null when the permission array is empty.
        this.permissions = permissions;
    }

    public final Map<String, String> getAttributes() {
        return attributes;
    }

    /**
     * @return the profileName
     */
    public final String getProfileName() {
        return profileName;
    }

    public final String[] getPermissions() {
        return permissions;
    }

    /**
     * @return the attributeCopy
     */
    public final Map<String, String> getAttributeCopy() {
        return attributeCopy;
    }

    /**
     * @return the profile name and the attribute copy with the encrypted values, as JSON text
     *         for the registration request
     */
    public final String getEncoded() {
        final Map<String, Object> encoded = new HashMap<String, Object>();
        encoded.put("name", profileName);
        encoded.put("attributes", new JSONObject(attributeCopy));
        return new JSONObject(encoded).toString();
    }
}

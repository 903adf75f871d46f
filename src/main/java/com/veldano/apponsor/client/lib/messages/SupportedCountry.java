/*
 * Holds the country code from one entry of the allowed-countries answer; ApponsorService builds
 * one of these for each element of the array.
 */
package com.veldano.apponsor.client.lib.messages;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One country of the service's list of allowed countries.
 */
public final class SupportedCountry {

    private String countryCode;

    /**
     * @param jsonObj One entry of the allowed countries answer; "countryCode" is required.
     */
    public SupportedCountry(final JSONObject jsonObj) throws JSONException {
        super();
        // getString throws JSONException when the key is missing, and the service turns that into
        // InvalidJSONResponseException.
        this.countryCode = jsonObj.getString("countryCode");
    }

    /**
     * Returns the ISO country code.
     * @return The ISO country code.
     */
    public final String getCountryCode() {
        return countryCode;
    }
}

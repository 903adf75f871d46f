package com.veldano.apponsor.client.lib.messages;

import org.json.JSONException;
import org.json.JSONObject;

public final class Currency {

    private String isoCode;

    /**
     * The currency class.
     * @param jsonObj The json object.
     */
    public Currency(final JSONObject jsonObj) throws JSONException {
        super();
        this.isoCode = jsonObj.getString("isoCode");
        // "name" is read only so that a missing key throws JSONException. Its value is not stored.
        jsonObj.getString("name");
    }

    /**
     * Returns the iso code.
     * @return The iso code.
     */
    public final String getIsoCode() {
        return isoCode;
    }
}

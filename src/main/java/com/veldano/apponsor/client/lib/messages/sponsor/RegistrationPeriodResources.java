/*
 * Preloads a map from the period names DEFAULT, UNLIMITED and ONE_YEAR to their description string
 * resources; get gives null for any other name.
 */
package com.veldano.apponsor.client.lib.messages.sponsor;

import com.veldano.apponsor.client.lib.R;

import java.util.HashMap;

/**
 * Maps each registration period that the service sends to the string resource that describes it.
 */
public final class RegistrationPeriodResources extends HashMap<String, Integer> {

    /**
     * Constructor
     */
    public RegistrationPeriodResources() {
        super();
        put("DEFAULT", R.string.apponsor_registration_period_default);
        put("UNLIMITED", R.string.apponsor_registration_period_unlimited);
        put("ONE_YEAR", R.string.apponsor_registration_period_one_year);
    }
}

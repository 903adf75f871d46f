/*
 * Holds fixed values shared across the library: a platform string sent with requests, key lists
 * for profile attributes and sponsor search, one shared registration-period resource object, and
 * the permission names listed as required.
 */
package com.veldano.apponsor.client.lib;

import android.os.Build;

import com.veldano.apponsor.client.lib.messages.sponsor.RegistrationPeriodResources;

public abstract class ApponsorConstants {
    /**
     * Built once when the class loads; a device whose release string is 4.4 gives Android-4.4,
     * which the registration request sends.
     */
    public static final String PLATFORM_VERSION = "Android-" + Build.VERSION.RELEASE;

    public static final String[] PROFILE_ATTRIBUTE_KEYS = new String[]{
            "displayname",
            "locale",
            "email",
            "carrier",
            "simoperator",
            "model"
    };

    public static final String[] SPONSOR_SEARCH_KEYS = new String[]{
            "carrier",
            "simoperator",
            "emaildomain"
    };

    public static final RegistrationPeriodResources REGISTRATION_PERIOD_RESOURCES = new RegistrationPeriodResources();

    public static final String[] REQUIRED_PERMISSIONS = new String[]{
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.INTERNET",
            "android.permission.READ_PHONE_STATE",
            "android.permission.GET_ACCOUNTS",
    };
}

/*
 * Gathers device facts for the Apponsor service and keeps the manager's disabled state in shared
 * preferences. getIdentifier packs the sponsor search attributes into a JSON object.
 * prepareProfile fills a SponsorProfile with plain and encrypted values for the attributes the
 * profile asks for. Both read values through getValue, which derives the display name and the
 * e-mail domain from the first Google account name. The country code falls back from the SIM to a
 * configured code and then to the locale.
 */
package com.veldano.apponsor.client.lib.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.veldano.apponsor.client.lib.ApponsorConstants;
import com.veldano.apponsor.client.lib.exceptions.AttributeEncryptionException;
import com.veldano.apponsor.client.lib.exceptions.NoEmailAccountException;
import com.veldano.apponsor.client.lib.messages.sponsor.SponsorProfile;
import com.veldano.apponsor.client.lib.service.ApponsorService;
import com.veldano.apponsor.client.lib.util.CryptoUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reads what the device tells about its user: account, country, operators and model.
 */
public final class DeviceIdentity {

	private static final DeviceIdentity INSTANCE = new DeviceIdentity();

	private DeviceIdentity() {
	}

	/**
	 * @return The single instance.
	 */
	public static DeviceIdentity getInstance() {
		return INSTANCE;
	}

	/**
	 * @param context
	 *            Context.
	 * @return The name of the first Google account, which is the user's e-mail, or <code>null</code>.
	 */
	public static String getAccountName(Context context) {
		// Only accounts of type com.google are considered; with several, the first one returned is
		// used.
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		return accounts.length > 0 ? accounts[0].name : null;
	}

	/**
	 * @param context
	 *            Context.
	 * @param emulatorCountryISOCode
	 *            Country code used when the device has no SIM country, as on an emulator.
	 * @param locale
	 *            Locale, whose country is the last fallback.
	 * @param endpoint
	 *            Service endpoint.
	 * @return The country code of the device.
	 */
	public static String getCountryCode(Context context, String emulatorCountryISOCode, String locale,
			ApponsorService endpoint) {
		// Fallback order: SIM country, then emulatorCountryISOCode, then the part of the locale
		// after the first underscore. An empty SIM country, a null emulator code and locale
		// "de_DE" give "DE"; locale "de" with no underscore gives "".
		String result = telephony(context).getSimCountryIso();
		if (result == null || result.length() <= 0) {
			result = emulatorCountryISOCode;
		}
		if (result == null || result.length() <= 0) {
			int separator = locale.indexOf('_');
			result = separator >= 0 ? locale.substring(separator + 1) : "";
		}
		// Upper-casing with Locale.ROOT keeps the result independent of the device language.
		return result.toUpperCase(Locale.ROOT);
	}

	/**
	 * @param prefs
	 *            Shared preferences of the Apponsor context.
	 * @return True while the manager is disabled without an end date or until a date still ahead.
	 */
	public static boolean isDisabled(SharedPreferences prefs) {
		// 0 is both the default for a missing key and the mark for no end date.
		long until = prefs.getLong("com.veldano.apponsor.client.context.disbale.until", 0);
		// State true with until 0 is disabled. State true with until in the past counts as
		// enabled, although both keys stay stored until enable() removes them.
		return prefs.getBoolean("com.veldano.apponsor.client.context.disbale.state", false)
				&& (until == 0 || until > System.currentTimeMillis());
	}

	/**
	 * Clears what disabling the manager stored.
	 * 
	 * @param prefs
	 *            Shared preferences of the Apponsor context.
	 */
	public static void enable(SharedPreferences prefs) {
		// commit() writes the change before returning, so a following isDisabled on these
		// preferences sees the keys gone.
		prefs.edit().remove("com.veldano.apponsor.client.context.disbale.state")
				.remove("com.veldano.apponsor.client.context.disbale.until").commit();
	}

	/**
	 * @param context
	 *            Context.
	 * @return The device attributes of the sponsor search as JSON text.
	 */
	public String getIdentifier(Context context) {
		Map<String, String> identifier = new HashMap<String, String>();
		String account = getAccountName(context);
		// Keys for which getValue gives null are left out of the JSON instead of being sent as
		// null.
		for (String key : ApponsorConstants.SPONSOR_SEARCH_KEYS) {
			String value = getValue(context, account, key);
			if (value != null) {
				identifier.put(key, value);
			}
		}
		return new JSONObject(identifier).toString();
	}

	/**
	 * Fills each profile attribute that the device can give: the plain value into the attributes
	 * and its encryption into the attribute copy.
	 * 
	 * @param profile
	 *            Sponsor profile.
	 * @param context
	 *            Context.
	 * @param publicKey
	 *            Public key of the configuration.
	 * @param countryCode
	 *            Country code of the device.
	 * @throws NoEmailAccountException
	 *             If the profile asks for the e-mail or display name and there is no account.
	 * @throws AttributeEncryptionException
	 *             If a value can not be encrypted.
	 */
	public void prepareProfile(SponsorProfile profile, Context context, String publicKey, String countryCode)
			throws NoEmailAccountException, AttributeEncryptionException {
		// Created lazily on the first requested attribute, so a profile that asks for none never
		// parses the public key.
		CryptoUtils.Encrypter encrypter = null;
		String account = getAccountName(context);
		for (String key : ApponsorConstants.PROFILE_ATTRIBUTE_KEYS) {
			// Only keys already present in the profile's attributes are filled; the other keys of
			// PROFILE_ATTRIBUTE_KEYS are skipped.
			if (!profile.getAttributes().containsKey(key)) {
				continue;
			}
			String value = getValue(context, account, key);
			// A missing value is fatal only for email and displayname; for any other key, such as
			// emaildomain without an account, it becomes an empty string below.
			if (value == null && (key.equals("email") || key.equals("displayname"))) {
				throw new NoEmailAccountException();
			}
			value = value != null ? value : "";
			try {
				if (encrypter == null) {
					encrypter = CryptoUtils.createEncrypter(publicKey);
				}
				// The encrypted value is stored before the plain one, so if encryption fails the
				// plain value of that key stays as it was.
				profile.getAttributeCopy().put(key, encrypter.encrypt(value));
			} catch (Exception e) {
				throw new AttributeEncryptionException(e);
			}
			profile.getAttributes().put(key, value);
		}
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String getValue(Context context, String account, String key) {
		// -1 marks both a null account and an account without '@'.
		int at = account == null ? -1 : account.indexOf('@');
		// The key must name a ProfileAttribute: getByAttributeName gives null for an unknown name,
		// and a switch on null throws NullPointerException.
		switch (ProfileAttribute.getByAttributeName(key)) {
			case EMAIL:
				return account;
			case DISPLAYNAME:
				return at < 0 ? account : account.substring(0, at);
			case EMAILDOMAIN:
				return at < 0 ? null : account.substring(at + 1);
			case LOCALE:
				return Locale.getDefault().toString();
			case CARRIER:
				return telephony(context).getNetworkOperatorName();
			case SIMOPERATOR:
				return telephony(context).getSimOperatorName();
			case MODEL:
				return Build.MODEL;
			// SPONSORTEXT and any other attribute that is not read from the device give null.
			default:
				return null;
		}
	}
}

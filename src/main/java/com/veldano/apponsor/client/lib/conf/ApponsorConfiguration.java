/*
 * Holds app settings as plain string fields and round-trips them through one private
 * SharedPreferences file. loadFromAppPreferences reads every key, with absent ones becoming null,
 * and builds an instance from them. writeToAppPreferences stores the app key and public key
 * unconditionally, stores each other field only when it is non-empty, then commits. Because empty
 * or null optional fields are skipped rather than removed, a value stored earlier stays in the
 * file and comes back on the next load.
 */
package com.veldano.apponsor.client.lib.conf;

import android.content.Context;
import android.content.SharedPreferences;

public class ApponsorConfiguration {

	private String appKey;
	private String publicKey;
	private String appName;
	private String appDescription;
	private String appURL;
	private String appEmail;
	private String alternativMarketLink;
	private String emulatorCountryISOCode;
	

	/**
	 * Sets only the two keys. The optional fields start as null, so writeToAppPreferences leaves
	 * them out.
	 */
	public ApponsorConfiguration(String appKey, String publickey) {
		this.setAppKey(appKey);
		this.setPublicKey(publickey);
	}
	
	/**
	 * Leaves emulatorCountryISOCode null. The parameter order puts alternativMarketLink before
	 * appEmail, so callers must not swap those two.
	 */
	public ApponsorConfiguration(String appKey, String publickey, String appName, String appDescription, String appURL, String alternativMarketLink, String appEmail) {
		this(appKey, publickey);
		this.setAppName(appName);
		this.setAppDescription(appDescription);
		this.setAppURL(appURL);
		this.setAlternativMarketLink(alternativMarketLink);
		this.setAppEmail(appEmail);
	}
	
	/**
	 * Chains to the two-key constructor, then sets every optional field, including
	 * emulatorCountryISOCode.
	 */
	public ApponsorConfiguration(String appKey, String publickey, String appName, String appDescription, String appURL, String alternativMarketLink, String appEmail, String emulatorCountryISOCode) {
		this(appKey, publickey);
		this.setAppName(appName);
		this.setAppDescription(appDescription);
		this.setAppURL(appURL);
		this.setAlternativMarketLink(alternativMarketLink);
		this.setAppEmail(appEmail);
		this.setEmulatorCountryISOCode(emulatorCountryISOCode);
	}
	
	public String getAlternativMarketLink() {
		return alternativMarketLink;
	}

	public String getAppDescription() {
		return appDescription;
	}

	public String getAppEmail() {
		return appEmail;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppURL() {
		return appURL;
	}

	public String getEmulatorCountryISOCode() {
		return emulatorCountryISOCode;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public void setAlternativMarketLink(String alternativMarketLink) {
		this.alternativMarketLink = alternativMarketLink;
	}

	public void setAppDescription(String appDescription) {
		this.appDescription = appDescription;
	}

	public void setAppEmail(String appEmail) {
		this.appEmail = appEmail;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppURL(String appURL) {
		this.appURL = appURL;
	}

	public void setEmulatorCountryISOCode(String emulatorCountryISOCode) {
		this.emulatorCountryISOCode = emulatorCountryISOCode;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}
	
	public static ApponsorConfiguration loadFromAppPreferences(Context context) {
		// The file name and every key here must match those in writeToAppPreferences, or a load
		// will not see what was written.
		SharedPreferences prefs = context.getSharedPreferences("com.veldano.apponsor.client.context", Context.MODE_PRIVATE);
		String appKey = prefs.getString("com.veldano.apponsor.client.context.app.key", null);
		String publicKey = prefs.getString("com.veldano.apponsor.client.context.public.key", null);
		// Either key is null if it was never written, and the constructor stores it without
		// checking.
		ApponsorConfiguration apponsorConfiguration = new ApponsorConfiguration(appKey, publicKey);
		
		
		apponsorConfiguration.setAppName(prefs.getString("com.veldano.apponsor.client.context.app.name", null));
		apponsorConfiguration.setAppDescription(prefs.getString("com.veldano.apponsor.client.context.app.description", null));
		apponsorConfiguration.setAppURL(prefs.getString("com.veldano.apponsor.client.context.app.url", null));
		apponsorConfiguration.setAlternativMarketLink(prefs.getString("com.veldano.apponsor.client.context.alternativ.market.link", null));
		apponsorConfiguration.setAppEmail(prefs.getString("com.veldano.apponsor.client.context.app.email", null));
		// This key alone ends in an extra .key segment; writeToAppPreferences uses the same
		// spelling.
		apponsorConfiguration.setEmulatorCountryISOCode(prefs.getString("com.veldano.apponsor.client.context.emulator.country.iso.code.key", null));
		
		return apponsorConfiguration;
	}
	
	public void writeToAppPreferences(Context context) {
		SharedPreferences.Editor edit = context.getSharedPreferences("com.veldano.apponsor.client.context", Context.MODE_PRIVATE).edit();
		// Both keys are put even when null; in Android's SharedPreferences, putString with a null
		// value acts as remove for that key.
		edit.putString("com.veldano.apponsor.client.context.app.key", this.getAppKey());
		edit.putString("com.veldano.apponsor.client.context.public.key", this.getPublicKey());
		
		String sAppName = this.getAppName();
		// Each optional field is written only when non-empty, so a null or empty value leaves any
		// earlier stored value in place instead of clearing it.
		if (sAppName != null && sAppName.length() > 0) {
			edit.putString("com.veldano.apponsor.client.context.app.name", this.getAppName());
		}
		String sAppDescription = this.getAppDescription();
		if (sAppDescription != null && sAppDescription.length() > 0) {
			edit.putString("com.veldano.apponsor.client.context.app.description", this.getAppDescription());
		}
		
		String sAppURL = this.getAppURL();
		if (sAppURL != null && sAppURL.length() > 0) {
			edit.putString("com.veldano.apponsor.client.context.app.url", this.getAppURL());
		}
		String sAlternativMarketLink = this.getAlternativMarketLink();
		if (sAlternativMarketLink != null && sAlternativMarketLink.length() > 0) {
			edit.putString("com.veldano.apponsor.client.context.alternativ.market.link", this.getAlternativMarketLink());
		}
		String sAppEMail = this.getAppEmail();
		if (sAppEMail != null && sAppEMail.length() > 0) {
			edit.putString("com.veldano.apponsor.client.context.app.email", this.getAppEmail());
		}
		String sEmulatorCountryISOCode = this.getEmulatorCountryISOCode();
		if (sEmulatorCountryISOCode != null && sEmulatorCountryISOCode.length() > 0) {
			edit.putString("com.veldano.apponsor.client.context.emulator.country.iso.code.key", this.getEmulatorCountryISOCode());
		}
		
		// commit writes synchronously and returns a success flag that is not checked here; none of
		// the edits above are persisted until this call.
		edit.commit();
	}
}

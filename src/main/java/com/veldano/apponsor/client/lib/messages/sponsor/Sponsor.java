package com.veldano.apponsor.client.lib.messages.sponsor;

import android.util.Base64;

import com.veldano.apponsor.client.lib.messages.Currency;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built from one sponsor entry of a SponsorResponse. Most keys are read with get* methods, which
 * throw JSONException when the key is absent, so a single missing key fails the whole response.
 */
public class Sponsor {

    private Long sponsorId;

    private String name;

    private String description;

    private byte[] logoData;

    private String logoMimeType;

    private String sponsorText;

    private String privacyPolicy;

    private String registrationPeriod;

    private String[] sponsorTextAttributes;

    private String[] sponsorProfileAttributes;

    private SponsorProfile sponsorProfile;

    private List<Currency> contentCategories;

    private Double unitPrice;

    /**
     * Leaves every field null, including sponsorProfile and contentCategories.
     */
    public Sponsor() {
        super();
    }

    public Sponsor(final JSONObject jsonObj) throws JSONException {
        super();
        setSponsorId(jsonObj.getLong("sponsorId"));
        setName(jsonObj.getString("name"));
        // The description is optional: optString yields an empty string when the key is absent,
        // instead of throwing.
        setDescription(jsonObj.optString("description"));

        // The logo arrives as Base64 text. Base64.decode throws IllegalArgumentException on
        // malformed input, and that is not a JSONException.
        setLogoData(Base64.decode(jsonObj.getString("logo"), Base64.DEFAULT));
        setLogoMimeType(jsonObj.getString("logoMimeType"));

        setSponsorText(jsonObj.getString("sponsorText"));
        setPrivacyPolicy(jsonObj.getString("privacyPolicy"));
        setRegistrationPeriod(jsonObj.getString("registrationPeriod"));

        // An empty array leaves sponsorTextAttributes null rather than a zero-length array, so
        // callers must check for null.
        JSONArray sponsorTexts = jsonObj.getJSONArray("sponsorTextAttributes");
        if ((null != sponsorTexts) && (sponsorTexts.length() > 0)) {
            sponsorTextAttributes = new String[sponsorTexts.length()];
            for (int i = 0; i < sponsorTexts.length(); i++) {
                sponsorTextAttributes[i] = sponsorTexts.getString(i);
            }
        }

        // An empty array leaves sponsorProfileAttributes null, and then no SponsorProfile is
        // created.
        JSONArray sponsorProfiles = jsonObj.getJSONArray("sponsorProfileAttributes");
        if ((null != sponsorProfiles) && (sponsorProfiles.length() > 0)) {
            sponsorProfileAttributes = new String[sponsorProfiles.length()];
            for (int i = 0; i < sponsorProfiles.length(); i++) {
                sponsorProfileAttributes[i] = sponsorProfiles.getString(i);
            }
        }

        // Read before the profile is built so that the array can be passed to SponsorProfile. An
        // empty array is passed on as null. The "sponsorProfile" key is read only when profile
        // attributes exist, so it may be absent otherwise.
        final JSONArray permissionArray = jsonObj.getJSONArray("sponsorProfilePermissions");
        final String[] permissions;
        if ((null != permissionArray) && (permissionArray.length() > 0)) {
            permissions = new String[permissionArray.length()];
            for (int i = 0; i < permissionArray.length(); i++) {
                permissions[i] = permissionArray.getString(i);
            }
        } else {
            permissions = null;
        }

        // Prepare the sponsor profile
        if (null != sponsorProfileAttributes && sponsorProfileAttributes.length > 0) {
            // Create the profile
            sponsorProfile = new SponsorProfile(jsonObj.getString("sponsorProfile"),
                    sponsorProfileAttributes, permissions);
        }

        // The list holds Currency objects. The value may be an array or a single object, because
        // optJSONArray returns null for an object. An empty array gives an empty list.
        final JSONArray currencyArray = jsonObj.optJSONArray("contentCategories");
        if (null != currencyArray) {
            contentCategories = new ArrayList<Currency>();
            for (int i = 0; i < currencyArray.length(); i++) {
                contentCategories.add(new Currency(currencyArray.getJSONObject(i)));
            }
        } else {
            final JSONObject currencyObj = jsonObj.getJSONObject("contentCategories");
            contentCategories = new ArrayList<Currency>();
            contentCategories.add(new Currency(currencyObj));
        }
        // Prepare the unit pricing
        setUnitPrice(jsonObj.getDouble("unitPrice"));
    }

    /**
     * @return the content categories
     */
    public List<Currency> getContentCategories() {
        return contentCategories;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return the logoData
     */
    public byte[] getLogoData() {
        // Returns the internal array itself, so changes made by a caller show up in this sponsor.
        return logoData;
    }

    /**
     * @return the logoMimeType
     */
    public String getLogoMimeType() {
        return logoMimeType;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the privacyPolicy
     */
    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    /**
     * @return the registrationPeriod
     */
    public String getRegistrationPeriod() {
        return registrationPeriod;
    }

    /**
     * @return the sponsorId
     */
    public Long getSponsorId() {
        return sponsorId;
    }

    public SponsorProfile getSponsorProfile() {
        return sponsorProfile;
    }

    public String[] getSponsorProfileAttributes() {
        return sponsorProfileAttributes;
    }

    /**
     * @return the sponsorText
     */
    public String getSponsorText() {
        return sponsorText;
    }

    /**
     * @return the sponsor text attributes
     */
    public String[] getSponsorTextAttributes() {
        return sponsorTextAttributes;
    }

    /**
     * @return the unit price
     */
    public Double getUnitPrice() {
        return unitPrice;
    }

    /**
     * @param currencyList
     *            the content categories to set
     */
    public void setContentCategories(List<Currency> currencyList) {
        this.contentCategories = currencyList;
    }

    /**
     * @param description
     *            the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @param logoData
     *            the logoData to set
     */
    public void setLogoData(byte[] logoData) {
        this.logoData = logoData;
    }

    /**
     * @param logoMimeType
     *            the logoMimeType to set
     */
    public void setLogoMimeType(String logoMimeType) {
        this.logoMimeType = logoMimeType;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param privacyPolicy
     *            the privacyPolicy to set
     */
    public void setPrivacyPolicy(String privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }

    /**
     * @param registrationPeriod
     *            the registrationPeriod to set
     */
    public void setRegistrationPeriod(String registrationPeriod) {
        this.registrationPeriod = registrationPeriod;
    }

    /**
     * @param sponsorId
     *            the sponsorId to set
     */
    public void setSponsorId(Long sponsorId) {
        this.sponsorId = sponsorId;
    }

    public void setSponsorProfile(SponsorProfile sponsorProfile) {
        this.sponsorProfile = sponsorProfile;
    }

    public void setSponsorProfileAttributes(String[] sponsorProfileAttributes) {
        this.sponsorProfileAttributes = sponsorProfileAttributes;
    }

    /**
     * @param sponsorText
     *            the sponsorText to set
     */
    public void setSponsorText(String sponsorText) {
        this.sponsorText = sponsorText;
    }

    public void setSponsorTextAttributes(String[] sponsorTextAttributes) {
        this.sponsorTextAttributes = sponsorTextAttributes;
    }

    /**
     * @param unitPrice
     *            the unitPrice to set
     */
    public void setUnitPrice(Double unitPrice) {
        this.unitPrice = unitPrice;
    }
}

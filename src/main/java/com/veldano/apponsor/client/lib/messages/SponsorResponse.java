package com.veldano.apponsor.client.lib.messages;

import com.veldano.apponsor.client.lib.messages.sponsor.Sponsor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SponsorResponse extends Response {

    /**
     * Holds Sponsor objects. It stays null when the JSON has no "sponsorList" key.
     */
    private List<Sponsor> sponsorList;

    public SponsorResponse() {
    }

    public SponsorResponse(final JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        if (jsonObject.has("sponsorList")) {
            Sponsor sponsor;
            JSONObject jsonData;
            // optJSONArray returns null when the value is an object, and that routes to the
            // single-sponsor branch. An empty array gives an empty list.
            JSONArray jsonDataList = jsonObject.optJSONArray("sponsorList");
            setSponsorList(new ArrayList<Sponsor>());
            if (null != jsonDataList) {
                for (int i = 0; i < jsonDataList.length(); i++) {
                    jsonData = jsonDataList.getJSONObject(i);
                    sponsor = new Sponsor(jsonData);
                    getSponsorList().add(sponsor);
                }
            } else {
                // A single sponsor is sent as an object instead of an array
                jsonData = jsonObject.getJSONObject("sponsorList");
                sponsor = new Sponsor(jsonData);
                getSponsorList().add(sponsor);
            }
        }
    }

    /**
     * @return the sponsorList
     */
    public List<Sponsor> getSponsorList() {
        return sponsorList;
    }

    @Override
    public String getTitle() {
        return "Sponsor response";
    }

    public void setSponsorList(final List<Sponsor> sponsorList) {
        this.sponsorList = sponsorList;
    }
}

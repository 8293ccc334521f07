package com.obrinex.gdpr;

import com.obrinex.rxbase.Wrapper;

import org.json.JSONObject;

/**
 * Stand-in for the ad SDK's GDPR integration (the SDK is not served): the privacy and terms pages
 * are the app JSON's main privacy domain.
 */
public class GDPRManager extends Wrapper {
    public String getPrivacyUrl() {
        JSONObject json = keysJson.getValue();
        return json == null ? null : json.optString("main_privacy_domain", null);
    }

    public String getTosUrl() {
        return getPrivacyUrl();
    }
}

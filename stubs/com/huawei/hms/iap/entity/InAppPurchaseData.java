package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for HMS IAP's purchase data (HMS is not served): read from its JSON.
 */
public class InAppPurchaseData {
    private final int purchaseState;
    private final boolean subValid;

    public InAppPurchaseData(String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        purchaseState = data.getInt("purchaseState");
        subValid = data.optBoolean("subIsvalid", false);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isSubValid() {
        return subValid;
    }
}

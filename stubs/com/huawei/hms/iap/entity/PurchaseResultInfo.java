package com.huawei.hms.iap.entity;

/**
 * Stand-in for HMS IAP's purchase result (HMS is not served).
 */
public class PurchaseResultInfo {
    private final int returnCode;
    private final String errMsg;

    public PurchaseResultInfo(int returnCode, String errMsg) {
        this.returnCode = returnCode;
        this.errMsg = errMsg;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getInAppPurchaseData() {
        // Null even on success, unlike the store's purchase JSON.
        return null;
    }

    public String getInAppDataSignature() {
        return null;
    }
}

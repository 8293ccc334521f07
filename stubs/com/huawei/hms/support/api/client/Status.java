package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Stand-in for HMS's API status (HMS is not served): a status code and message; the stand-in
 * store never has a payment page to open, so there is no resolution.
 */
public final class Status {
    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException(statusMessage);
    }
}

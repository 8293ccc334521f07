package com.huawei.hms.iap;

import com.huawei.hms.support.api.client.Status;

/**
 * Stand-in for HMS IAP's API exception (HMS is not served).
 */
public class IapApiException extends Exception {
    private final Status status;

    public IapApiException(Status status) {
        super(status.getStatusMessage());
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }
}

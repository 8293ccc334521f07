package com.huawei.updatesdk.service.otaupdate;

import android.content.Intent;

/**
 * Stand-in for the HMS update SDK's callback interface (HMS is not served), as the app
 * implements it.
 */
public interface CheckUpdateCallBack {
    void onMarketInstallInfo(Intent intent);

    void onMarketStoreError(int errorCode);

    void onUpdateInfo(Intent intent);

    void onUpdateStoreError(int errorCode);
}

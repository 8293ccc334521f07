/*
 * Request code for the payment page and the log tag shared by purchase code.
 */
package com.lanvetor.shared_hms_iap.data.purchase

internal const val REQUEST_CODE = 4002

internal const val TAG = "AdsHelper"

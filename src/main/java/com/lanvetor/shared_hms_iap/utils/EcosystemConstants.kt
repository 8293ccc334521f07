/*
 * Holds the in-app product identifiers and a navigation key.
 */
package com.lanvetor.shared_hms_iap.utils

const val INAPP_OFFER_ID = "mon"
const val INAPP_ID = "1month"

const val GO_TO_SCREEN = "go_to_screen"

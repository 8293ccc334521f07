/*
 * Defines the event names, block names and default offer source used when logging analytics.
 */
package com.lanvetor.shared_hms_iap.utils

const val IAP_BUY = "iap_buy"
const val IAP_BUY_SUCCESS = "iap_buy_success"
const val IAP_BUY_CANCEL = "iap_buy_cancel"
const val IAP_BUY_ERROR = "iap_buy_error"
const val INIT_BALANCE = "Init_Balance"

const val START_SESSION = "Start_Session"

const val END_SESSION = "End_Session"


const val BLOCK_FX = "effects"


const val PREMIUM = "premium"

/**
 * Default offer source that SADManagerImpl uses until a caller assigns another.
 */
const val START_OFFER = "start_offer"

const val OFFER_SHOW = "offer_show"

const val OFFER_CLOSE = "offer_close"

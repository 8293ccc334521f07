/*
 * Receives purchase and trial state; SharedPref's listener calls isPurchase.
 */
package com.lanvetor.shared_hms_iap.data

interface PurchasedCallback {
    fun isPurchase(productPurchased: Boolean)
    fun isTrialActive(trialActive: Boolean)
}

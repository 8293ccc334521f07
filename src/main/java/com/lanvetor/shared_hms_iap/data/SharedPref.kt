/*
 * Persists the subscription-purchased flag in SharedPreferences and lets one callback observe
 * changes to it.
 */
package com.lanvetor.shared_hms_iap.data

import android.content.SharedPreferences

class SharedPref(private val sharedPreferences: SharedPreferences) {
    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly; the field
     * also lets the previous listener be removed.
     */
    private var sharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    fun setSubscriptionPurchased(purchased: Boolean) {
        sharedPreferences.edit().putBoolean(KEY_SUBSCRIPTION_PURCHASED, purchased).apply()
    }


    fun getSubscriptionPurchased(): Boolean {
        return sharedPreferences.getBoolean(KEY_SUBSCRIPTION_PURCHASED, false)
    }


    fun registerPurchaseListener(callback: PurchasedCallback) {
        // Removing the old listener first keeps a single active callback, so re-registering
        // replaces the earlier one.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
        sharedPreferenceChangeListener =
            SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
                if (key == KEY_SUBSCRIPTION_PURCHASED) {
                    val subscriptionPurchased =
                        sharedPreferences.getBoolean(KEY_SUBSCRIPTION_PURCHASED, false)
                    callback.isPurchase(subscriptionPurchased)
                }
            }
        sharedPreferences.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
    }

    /**
     * The field still holds the listener afterward, so a second call or a later register just
     * removes it again.
     */
    fun unregisterPurchaseListener() {
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
    }
}

const val KEY_SUBSCRIPTION_PURCHASED = "KEY_SUBSCRIPTION_PURCHASED"

/*
 * Wraps one private SharedPreferences file named "main" behind paired setter and getter functions,
 * one key per setting. Absent keys read as false, an empty string, 5 or 0. newInstance builds the
 * single shared helper and opens the file on its first call; later calls reuse both and ignore
 * their context. Every write goes through edit() and apply(), so the next read sees the value at
 * once while the disk write happens in the background. The property forms at the end call the same
 * functions and turn a null into a stored default.
 */
package com.galbevia.MyCleaner.data

import android.content.Context
import android.content.SharedPreferences

class PreferencesHelper {

    /**
     * Each setter and getter pair below shares one key literal, and both must spell it the same
     * way or reads fall back to the default.
     */
    fun videoIsShow(isShow: Boolean) { preferences?.edit()?.putBoolean("videoIsShow", isShow)?.apply() }
    fun videoIsShow() = preferences?.getBoolean("videoIsShow", false)

    fun photoIsShow(isShow: Boolean) { preferences?.edit()?.putBoolean("photoIsShow", isShow)?.apply() }
    fun photoIsShow() = preferences?.getBoolean("photoIsShow", false)

    fun setOffer(offer: String) { preferences?.edit()?.putString("offer", offer)?.apply() }
    fun getOffer() = preferences?.getString("offer", "")

    fun setPlace(place: String) { preferences?.edit()?.putString("place", place)?.apply() }
    fun getPlace() = preferences?.getString("place", "")

    fun setInit(isInit: Boolean) { preferences?.edit()?.putBoolean("init", isInit)?.apply() }
    fun isInit() = preferences?.getBoolean("init", false)

    fun isPhotoInit(isInit: Boolean) { preferences?.edit()?.putBoolean("photoInit", isInit)?.apply() }
    fun isPhotoInit() = preferences?.getBoolean("photoInit", false)

    fun isVideoInit(isInit: Boolean) { preferences?.edit()?.putBoolean("videoInit", isInit)?.apply() }
    fun isVideoInit() = preferences?.getBoolean("videoInit", false)

    fun isContactsInit(isInit: Boolean) { preferences?.edit()?.putBoolean("contactsInit", isInit)?.apply() }
    fun isContactsInit() = preferences?.getBoolean("contactsInit", false)

    fun isAppsInit(isInit: Boolean) { preferences?.edit()?.putBoolean("appsInit", isInit)?.apply() }
    fun isAppsInit() = preferences?.getBoolean("appsInit", false)

    fun isPermissions(flag: Boolean) { preferences?.edit()?.putBoolean("permissions", flag)?.apply() }
    fun isPermissions() = preferences?.getBoolean("permissions", false)

    fun setPurchase(isPurchase: Boolean) { preferences?.edit()?.putBoolean("purchase", isPurchase)?.apply() }
    fun isPurchase() = preferences?.getBoolean("purchase", false)

    fun setContactsType(type: String) { preferences?.edit()?.putString("contactsType", type)?.apply() }
    fun getContactsType() = preferences?.getString("contactsType", "")

    fun setPhotoDeleteLimit(limit: Int) { preferences?.edit()?.putInt("photoLimit", limit)?.apply() }
    fun getPhotoDeleteLimit() = preferences?.getInt("photoLimit", 5)

    fun getScreenDeleteLimit() = preferences?.getInt("screenLimit", 5)
    fun setScreenDeleteLimit(limit: Int) { preferences?.edit()?.putInt("screenLimit", limit)?.apply() }

    fun setVideoDeleteLimit(limit: Int) { preferences?.edit()?.putInt("videoLimit", limit)?.apply() }
    fun getVideoDeleteLimit() = preferences?.getInt("videoLimit", 5)

    fun setContactsDeleteLimit(limit: Int) { preferences?.edit()?.putInt("contactsLimit", limit)?.apply() }
    fun getContactsDeleteLimit() = preferences?.getInt("contactsLimit", 5)

    fun getPlacesDeleteLimit() = preferences?.getInt("placesLimit", 5)
    fun setPlacesDeleteLimit(limit: Int) { preferences?.edit()?.putInt("placesLimit", limit)?.apply() }


    fun setTime(time: Long) { preferences?.edit()?.putLong("time", time)?.apply() }
    /**
     * An unset time reads as 0, the same as a stored 0, so the two cases cannot be told apart.
     */
    fun getTime() = preferences?.getLong("time", 0)

    fun setContactsTime(time: Long) { preferences?.edit()?.putLong("timeContacts", time)?.apply() }
    fun getContactsTime() = preferences?.getLong("timeContacts", 0)

    fun setVideoTime(time: Long) { preferences?.edit()?.putLong("timeVideo", time)?.apply() }
    fun getVideoTime() = preferences?.getLong("timeVideo", 0)

    fun setScreenTime(time: Long) { preferences?.edit()?.putLong("timeScreen", time)?.apply() }
    fun getScreenTime() = preferences?.getLong("timeScreen", 0)

    fun setPlacesTime(time: Long) { preferences?.edit()?.putLong("timePlaces", time)?.apply() }
    fun getPlacesTime() = preferences?.getLong("timePlaces", 0)

    /**
     * Property forms of the accessors above, as some callers read and write them.
     */
    var place: String?
        @JvmName("placeProperty") get() = getPlace()
        /**
         * JvmName renames the generated accessors, because a property named place would otherwise
         * compile to getPlace and setPlace and clash on the JVM with the functions above; a null
         * is stored as an empty string.
         */
        @JvmName("placeProperty") set(value) = setPlace(value.orEmpty())

    var offer: String?
        @JvmName("offerProperty") get() = getOffer()
        @JvmName("offerProperty") set(value) = setOffer(value.orEmpty())

    /**
     * No rename is needed here: the getter compiles to getPurchase, and the setter takes a boxed
     * Boolean, so its JVM signature differs from setPurchase(Boolean); a null assignment stores
     * false.
     */
    var purchase: Boolean?
        get() = isPurchase()
        set(value) = setPurchase(value == true)

    /**
     * Its getter would compile to isPurchase(), the same JVM name as the function above, so it is
     * renamed.
     */
    val isPurchase: Boolean?
        @JvmName("isPurchaseProperty") get() = isPurchase()

    var contactsType: String?
        @JvmName("contactsTypeProperty") get() = getContactsType()
        @JvmName("contactsTypeProperty") set(value) = setContactsType(value.orEmpty())

    var photoDeleteLimit: Int?
        @JvmName("photoDeleteLimitProperty") get() = getPhotoDeleteLimit()
        /**
         * Example: assigning null stores 0 under photoLimit, and the next read returns 0 rather
         * than the unset default of 5.
         */
        @JvmName("photoDeleteLimitProperty") set(value) = setPhotoDeleteLimit(value ?: 0)

    var screenDeleteLimit: Int?
        @JvmName("screenDeleteLimitProperty") get() = getScreenDeleteLimit()
        @JvmName("screenDeleteLimitProperty") set(value) = setScreenDeleteLimit(value ?: 0)

    var videoDeleteLimit: Int?
        @JvmName("videoDeleteLimitProperty") get() = getVideoDeleteLimit()
        @JvmName("videoDeleteLimitProperty") set(value) = setVideoDeleteLimit(value ?: 0)

    var contactsDeleteLimit: Int?
        @JvmName("contactsDeleteLimitProperty") get() = getContactsDeleteLimit()
        @JvmName("contactsDeleteLimitProperty") set(value) = setContactsDeleteLimit(value ?: 0)

    var placesDeleteLimit: Int?
        @JvmName("placesDeleteLimitProperty") get() = getPlacesDeleteLimit()
        @JvmName("placesDeleteLimitProperty") set(value) = setPlacesDeleteLimit(value ?: 0)

    var time: Long?
        @JvmName("timeProperty") get() = getTime()
        /**
         * A null assignment stores 0, which reads back the same as a time that was never set.
         */
        @JvmName("timeProperty") set(value) = setTime(value ?: 0)

    var contactsTime: Long?
        @JvmName("contactsTimeProperty") get() = getContactsTime()
        @JvmName("contactsTimeProperty") set(value) = setContactsTime(value ?: 0)

    var videoTime: Long?
        @JvmName("videoTimeProperty") get() = getVideoTime()
        @JvmName("videoTimeProperty") set(value) = setVideoTime(value ?: 0)

    var screenTime: Long?
        @JvmName("screenTimeProperty") get() = getScreenTime()
        @JvmName("screenTimeProperty") set(value) = setScreenTime(value ?: 0)

    var placesTime: Long?
        @JvmName("placesTimeProperty") get() = getPlacesTime()
        @JvmName("placesTimeProperty") set(value) = setPlacesTime(value ?: 0)

    companion object {

        // Both fields live in the companion, so every instance method reads the same
        // SharedPreferences, and the context of the first caller decides where that object comes
        // from.
        private var instance: PreferencesHelper? = null
        private var preferences: SharedPreferences? = null

        // Only the first call creates the helper and opens the file, both in one step; later calls
        // return that same object, and the cast cannot fail because instance is non-null by then.
        fun newInstance(context: Context): PreferencesHelper {
            if (instance == null) {
                instance = PreferencesHelper()
                // MODE_PRIVATE keeps the file accessible only to this app.
                preferences = context.getSharedPreferences("main", Context.MODE_PRIVATE)
            }
            return instance as PreferencesHelper
        }
    }
}

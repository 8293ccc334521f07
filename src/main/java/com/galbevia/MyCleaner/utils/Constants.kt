/*
 * Holds string keys and media content URIs that are shared across the app. The strings are plain
 * identifiers grouped by area, such as purchase events, contact filter categories, photo
 * categories, memory fields and subscription product names. The two URIs point at MediaStore's
 * external image and video collections.
 */
package com.galbevia.MyCleaner.utils

import android.net.Uri
import android.provider.MediaStore

/**
 * The delete helpers use this tag for their Log.e output.
 */
const val TAG = "Test"
const val PHOTO_CLEAN_LIMITS = "photo_clean_limits"
const val CUSTOM_BANNER_CLICK = "custom_banner_click"
const val SMART_CLEAN_LIMIT = "smartclean_limit"
const val MANUAL_CLEAN_LIMIT = "manualclean_limit"

const val CAT_MONITORING = "category_monitoring"
const val GO_TO_SCREEN = "go_to_screen"
const val OFFER_SHOW = "offer_show"
const val OFFER_CLOSE = "offer_close"
const val CLEAN_MORE = "clean_more"

const val IAP_BUY = "iap_buy"
const val IAP_BUY_SUCCESS = "iap_buy_success"
const val IAP_BUY_ERROR = "iap_buy_error"
const val IAP_BUY_CANCEL = "iap_buy_cancel"

const val DELETE_ALL = "delete_all"

const val APPS_UNINSTALL = "apps_uninstall"

const val BANNER = "banner_cross"
const val CROSS_ADS = "ads_cross"

const val PREMIUM = "premium"
const val CHOOSE_PLAN = "choose_plan"

/**
 * The contact filter keys use camelCase values, unlike the snake_case keys elsewhere in this file.
 */
const val ALL_CONTACTS = "allContacts"
const val DUP_NAME = "dupName"
const val DUP_MAIL = "dupMail"
const val DUP_NUM = "dupNum"
const val NO_NAME = "noName"
const val NO_MAIL = "noMail"
const val NO_NUM = "noNum"

const val PHOTO = "category_photo"
const val DUPLICATES_PHOTO = "duplicates"
const val SCREENSHOTS_PHOTO = "screenshots"
const val PLACES_PHOTO = "places"
const val VIDEOS = "video"
const val BURST_PHOTOS = "burst_photos"
/**
 * BURST and LIVE repeat the values of BURST_PHOTOS and LIVE_PHOTOS, and SCREEN and PLACES repeat
 * SCREENSHOTS_PHOTO and PLACES_PHOTO, so either name yields an equal key.
 */
const val BURST = "burst_photos"
const val LIVE_PHOTOS = "live_photos"
const val LIVE = "live_photos"

const val ACTIVE = "Active"
const val INACTIVE = "Inactive"

const val MEM_TOTAL = "MemTotal"
const val MEM_FREE = "MemFree"
const val MLOCKED = "Mlocked"

const val LIMITS = "limits"
const val PLACES = "places"
const val SCREEN = "screenshots"
const val CUSTOM = "custom_banner"

const val SUBS = "subs"
const val ONE_MONTH_SUB = "1month"
const val ONE_WEEK_SUB = "1week"
const val ONE_MONTH_INAPP = "mon"
const val ONE_WEEK_INAPP = "extraweek"

const val PRESENT_STANDARD_BANNER = "present_standard_banner"

/**
 * These are top-level vals resolved when the file's class loads; they point at the same
 * collections that deleteImages and deleteVideo query.
 */
val VIDEO_URI: Uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
val IMAGES_URI: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

/*
 * Bundles an app's icon, name, sizes, package name and usage figures with mutable selection and
 * stopped flags.
 */
package com.galbevia.MyCleaner.domain.model

import android.graphics.drawable.Drawable

/**
 * Only appIcon and isChecked lack defaults, so every construction must supply both.
 */
data class AppModel(
    var appIcon: Drawable,
    var appName: String = "",
    var appSize: Long = 0,
    var cacheSize: Long = 0,
    var appPackageName: String = "",
    var isChecked: Boolean,
    var usagePercentage: Int = 0,
    var usageDuration: Long = 0,
    var isStopped: Boolean = false
)

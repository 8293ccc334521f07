/*
 * Callback pair that receives either the loaded app list or a failure message.
 */
package com.galbevia.MyCleaner.domain.usecases.battery

import com.galbevia.MyCleaner.domain.model.AppModel

interface AppUsageListener {
    fun onLoadSuccess(apps: ArrayList<AppModel>)

    fun onLoadFailure(msg: String)
}

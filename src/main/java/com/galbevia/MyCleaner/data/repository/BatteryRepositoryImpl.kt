/*
 * Hands out the installed-app list held in MediaDataSource's mediaModel, which initApps fills and
 * orders largest first.
 */
package com.galbevia.MyCleaner.data.repository

import com.galbevia.MyCleaner.data.datasource.MediaDataSource
import com.galbevia.MyCleaner.domain.model.AppModel
import com.galbevia.MyCleaner.domain.repository.BatteryRepository

class BatteryRepositoryImpl(private val mediaDataSource: MediaDataSource) : BatteryRepository {
    override fun getApps(): ArrayList<AppModel> {
        return mediaDataSource.mediaModel.apps
    }
}

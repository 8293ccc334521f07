/*
 * Declares a source that returns app entries as a mutable AppModel list.
 */
package com.galbevia.MyCleaner.domain.repository

import com.galbevia.MyCleaner.domain.model.AppModel

interface BatteryRepository {
	fun getApps(): ArrayList<AppModel>
}

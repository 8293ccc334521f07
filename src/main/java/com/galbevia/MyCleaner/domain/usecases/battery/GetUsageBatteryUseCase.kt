/*
 * Flags each repository app as stopped when its matching installed package has FLAG_STOPPED set,
 * then emits the repository's app list once to an AppUsageListener.
 */
package com.galbevia.MyCleaner.domain.usecases.battery

import android.content.pm.ApplicationInfo.FLAG_STOPPED

import com.galbevia.MyCleaner.App
import com.galbevia.MyCleaner.domain.model.AppModel
import com.galbevia.MyCleaner.domain.repository.BatteryRepository

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

class GetUsageBatteryUseCase(private val batteryRepository: BatteryRepository) {
	fun invoke(appUsageListener: AppUsageListener) {
		// With no observeOn, both callbacks run on an io thread, and a null error message is
		// passed on as an empty string.
		getAppUsage().subscribeOn(Schedulers.io())
			?.subscribe(Consumer { apps -> appUsageListener.onLoadSuccess(apps) }) { throwable ->
				appUsageListener.onLoadFailure(
					throwable.localizedMessage ?: "")
			}
	}

	private fun getAppUsage(): Observable<ArrayList<AppModel>> {
		return Observable.create { e ->
			for (appModel in batteryRepository.getApps()) {
				for (pack in App.app.packageManager.getInstalledPackages(0)) {
					if (appModel.appPackageName == pack.packageName) {
						// The infix and binds tighter than !=, so this isolates the FLAG_STOPPED
						// bit before comparing it to zero.
						appModel.isStopped = pack.applicationInfo.flags and FLAG_STOPPED != 0
					}
				}
			}
			e.onNext(batteryRepository.getApps())
		}
	}
}

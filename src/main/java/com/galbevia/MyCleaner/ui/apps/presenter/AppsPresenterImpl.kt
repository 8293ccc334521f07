/*
 * Presents the installed-apps list held in App.app.mediaDataSource.mediaModel.apps, which these
 * methods read and appCheck changes. viewIsReady and clearCache run initApps and, on success, hand
 * that list to the view and refresh the delete controls through showButton. Selection is stored
 * only in each model's isChecked flag, so clearCache, deleteApp and showButton act on whatever is
 * checked at call time. Every view call goes through getView()?, so results that arrive after
 * onDetachView are dropped, and a load failure is only logged.
 */
package com.galbevia.MyCleaner.ui.apps.presenter

import android.content.pm.IPackageDataObserver
import android.util.Log

import com.galbevia.MyCleaner.App
import com.galbevia.MyCleaner.data.datasource.MediaDataSource
import com.galbevia.MyCleaner.domain.usecases.initialization.InitAppsUseCase
import com.galbevia.MyCleaner.mvp.BasePresenter
import com.galbevia.MyCleaner.ui.apps.view.AppsView

import java.io.File
import java.lang.reflect.InvocationTargetException

class AppsPresenterImpl(private val initApps: InitAppsUseCase) :
    BasePresenter<AppsView>(), AppsPresenter {

    /**
     * Loads the apps into the shared data source, then shows the whole list and the selection
     * totals.
     */
    override fun viewIsReady() {
        //initialisation of apps in mediaDataSource
        initApps.invoke(object : MediaDataSource.OnLoadAppsListener {
            override fun onLoadAppsSuccess(appsCount: Int) {
                Log.e("Test", "Apps loaded success: $appsCount")
                getView()?.showApps(App.app.mediaDataSource.mediaModel.apps)
                showButton()
            }

            override fun onLoadAppsFailure(msg: String) {
                Log.e("Test", "Apps loaded failure: $msg")
            }
        })
    }

    /**
     * The position must be a valid index into the shared apps list; get throws otherwise.
     */
    override fun appCheck(position: Int, isChecked: Boolean) {
        App.app.mediaDataSource.mediaModel.apps.get(position).isChecked = isChecked
        showButton()
    }

    override fun removeItem() {}

    /**
     * The index counts every app, not only checked ones, so checked apps at 0 and 2 produce
     * deleteApp(pkg0, 0) and deleteApp(pkg2, 2); the list itself is not changed here.
     */
    override fun deleteApp() {
        //delete selected apps
        var i = 0
        for (model in App.app.mediaDataSource.mediaModel.apps) {
            if (model.isChecked) {
                Log.e("Test", "Index: $i")
                getView()?.deleteApp(model.appPackageName, i)
            }
            i++
        }
    }

    /**
     * For example, checked apps with cache sizes 1000 and 2500 give showDeleteButtons(2, 3500),
     * and no checked apps give (0, 0).
     */
    private fun showButton() {
        //Check count of selected apps for show/hide delete button
        var selectedCount = 0
        var deleteSize = 0f
        for (model in App.app.mediaDataSource.mediaModel.apps) {
            if (model.isChecked) {
                selectedCount++
                deleteSize += model.cacheSize.toFloat()
            }
        }
        getView()?.showDeleteButtons(selectedCount, deleteSize.toInt())
    }

    private fun deleteFiles(dir: File?) {
        if (dir != null) {
            if (dir.listFiles() == null || dir.listFiles()!!.size == 0) {
                dir.delete()
            } else {
                for (child in dir.listFiles()!!) {
                    deleteFiles(child)
                }
            }
        }
    }

    /**
     * Requests the freeing once per checked app, then reloads the list so the sizes and totals are
     * shown fresh; the reload does not wait for the observer's callback.
     */
    override fun clearCache() {
        for (model in App.app.mediaDataSource.mediaModel.apps) {
            if (model.isChecked)
                clearAppCache(model.appPackageName)
        }
        initApps.invoke(object : MediaDataSource.OnLoadAppsListener {
            override fun onLoadAppsSuccess(appsCount: Int) {
                Log.e("Test", "Apps loaded success: $appsCount")
                getView()?.showApps(App.app.mediaDataSource.mediaModel.apps)
                showButton()
            }

            override fun onLoadAppsFailure(msg: String) {
                Log.e("Test", "Apps loaded failure: $msg")
            }
        })
    }

    private inner class ClearUserDataObserver : IPackageDataObserver.Stub() {
        override fun onRemoveCompleted(packageName: String?, succeeded: Boolean) {}
    }

    /**
     * Calls PackageManager's freeStorageAndNotify through reflection, asking for Long.MAX_VALUE
     * bytes; a missing method or a failed invoke is logged and swallowed, so the caller always
     * continues.
     */
    private fun clearAppCache(packageName: String) {
        val mObserver = CachePackageDataObserver()
        val mPM = App.app.packageManager
        try {
            // hidden PackageManager API, reached through reflection
            val freeStorageMethod = mPM.javaClass.getMethod(
                "freeStorageAndNotify",
                *arrayOf<Class<*>>(
                    java.lang.Long.TYPE,
                    IPackageDataObserver::class.java
                )
            )
            freeStorageMethod.isAccessible = true
            try {
                // InvocationTargetException wraps what the called method itself threw, which is
                // why its cause is logged.
                freeStorageMethod.invoke(mPM, java.lang.Long.MAX_VALUE, mObserver)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                Log.e("Test", "exc: " + e.cause?.localizedMessage)
                e.printStackTrace()
            }
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        }
    }

    private class CachePackageDataObserver : IPackageDataObserver.Stub() {
        override fun onRemoveCompleted(packageName: String, succeeded: Boolean) {}
    }
}

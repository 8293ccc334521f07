package com.galbevia.MyCleaner

import android.app.Application
import com.galbevia.MyCleaner.data.datasource.MediaDataSource

class App: Application() {

    lateinit var mediaDataSource: MediaDataSource
        private set

    companion object {
        private var instance: App? = null

        @JvmStatic
        fun getApp(): App = instance!!
    }

    override fun onCreate() {
        super.onCreate()

        // Assigned before anything else runs, so getApp() throws a NullPointerException only if
        // called before onCreate.
        instance = this

        mediaDataSource = MediaDataSource(applicationContext)
    }
}

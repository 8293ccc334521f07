package com.galbevia.MyCleaner

import android.app.Application
import com.galbevia.MyCleaner.data.datasource.MediaDataSource

open class App: Application() {

    lateinit var mediaDataSource: MediaDataSource
        private set

    companion object {
        private var instance: App? = null

        @JvmStatic
        val app: App get() = instance!!
    }

    override fun onCreate() {
        super.onCreate()

        // Assigned before anything else runs, so App.app throws a NullPointerException only if
        // called before onCreate.
        instance = this

        mediaDataSource = MediaDataSource(applicationContext)
    }
}

/*
 * Reports, in mebibytes, the size and free space of the filesystem that holds the public Downloads
 * directory.
 */
package com.galbevia.MyCleaner.data.controllers.storage

import android.content.Context
import android.os.Environment
import android.os.StatFs

class StorageControllerImpl(private val context: Context) : StorageController {
    private val stat = StatFs(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path)
    /**
     * Both values are computed once, at construction; 34,359,738,368 bytes become 32,768.
     */
    override val totalStorage: Float = stat.totalBytes.toFloat() / (1024 * 1024)
    override val availableStorage: Float = stat.availableBytes.toFloat() / (1024 * 1024)
}

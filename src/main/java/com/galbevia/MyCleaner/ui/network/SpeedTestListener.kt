/*
 * Receives progress callbacks from InternetSpeedBuilder for the test that the given
 * SpeedTestThread started, and forwards each speed to that thread's fragment.
 */
package com.galbevia.MyCleaner.ui.network

import android.util.Log
import com.example.internet_speed_testing.InternetSpeedBuilder
import com.example.internet_speed_testing.ProgressionModel

class SpeedTestListener(private val thread: SpeedTestThread) :
    InternetSpeedBuilder.OnEventInternetSpeedListener {
    override fun onDownloadProgress(
        count: Int,
        progressModel: ProgressionModel
    ) {
        // The speed is divided by 1048576 for both the graph point and the label, so 5242880
        // becomes 5.0; runOnUiThread is needed because views may only be changed on the main
        // thread.
        val size = progressModel.downloadSpeed
        try {
            thread.fragment.requireActivity().runOnUiThread {
                thread.fragment.addDownEntry(size.toFloat().toDouble() / (1048576f).toDouble())
                thread.fragment.downloadValueTv.text =
                    thread.fragment.convert(size.toFloat() / (1048576f))
            }
        } catch (e: IllegalStateException) {
            thread.join()
            Log.e("Test", "ex: " + e.message)
        }
    }

    override fun onUploadProgress(
        count: Int,
        progressModel: ProgressionModel
    ) {
        // Mirrors onDownloadProgress for the upload speed, the upload series and uploadValueTv.
        val size = progressModel.uploadSpeed
        try {
            thread.fragment.requireActivity().runOnUiThread {
                thread.fragment.addUpEntry(size.toFloat().toDouble() / (1048576f).toDouble())
                thread.fragment.uploadValueTv.text =
                    thread.fragment.convert(size.toFloat() / (1048576f))
            }
        } catch (e: IllegalStateException) {
            thread.join()
            Log.e("Test", "ex: " + e.message)
        }
    }

    override fun onTotalProgress(
        count: Int,
        progressModel: ProgressionModel
    ) {

    }
}

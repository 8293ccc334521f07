package com.galbevia.MyCleaner

import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.view.View
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowStatFs
import java.time.Duration

/**
 * Test helper: the phone's parts that Robolectric lacks, filled from this machine, and the app
 * started as a user starts it.
 */
object Phone {
    private const val BLOCK = 4096L

    /** Storage figures as the host's file system reports them for the shared storage folder. */
    fun setUpStorage() {
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        downloads.mkdirs()
        ShadowStatFs.registerStats(downloads, (downloads.totalSpace / BLOCK).toInt(),
            (downloads.freeSpace / BLOCK).toInt(), (downloads.usableSpace / BLOCK).toInt())
    }

    /**
     * Launches the app, lets the splash run out on Robolectric's clock, grants the permission
     * prompt and waits until the main screen has scanned the phone.
     */
    fun startApp(): ActivityController<JavaActivity> {
        setUpStorage()
        val controller = Robolectric.buildActivity(JavaActivity::class.java).setup()
        val activity = controller.get()
        repeat(16) { idle(Duration.ofSeconds(1)) }

        val request = shadowOf(activity).lastRequestedPermission
        if (request != null) {
            shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
            controller.pause().resume()
        }
        waitFor { activity.findViewById<View>(R.id.photoSizeTv)?.visibility == View.VISIBLE }
        return controller
    }

    /** Runs the main thread's tasks due within the given time on Robolectric's clock. */
    fun idle(time: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(time)

    /** Lets background work finish, running what it posts to the main thread, until done. */
    fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (!done() && System.currentTimeMillis() < deadline) {
            idle(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        idle(Duration.ofSeconds(4))
    }
}

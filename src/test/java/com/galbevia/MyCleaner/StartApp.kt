package com.galbevia.MyCleaner

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import net.ovh.proof.SpeedTestServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileInputStream

/**
 * The README's start command (not part of the test run): starts the app as a user would, on a phone
 * holding the media and contacts of the folder given as -Dmedia=..., with the speed-test server
 * stand-in running, then prints what the main screen shows and saves a picture of it to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class StartApp {

    @Test
    fun start() {
        // Without -Dmedia the folder is null and the phone holds no media or contacts.
        val folder = System.getProperty("media")?.let { File(it).absoluteFile }
        // Started before the app, so the network screen's requests find it running.
        SpeedTestServer.start().pointHttpHere()
        // The native graphics runtime sets up its file-descriptor and buffer classes on the first
        // descriptor read, with whichever thread's JNI environment called last; the image loader's
        // threads racing to that first read abort or hang the JVM, so make it here, on one thread.
        FileInputStream("/dev/null").use { BitmapFactory.decodeFileDescriptor(it.fd) }
        val root = Phone.startApp(folder).get().window.decorView
        println("== main screen ==")
        printTexts(root)
        // Sized from the laid-out root, which startApp has already laid out at 400×800 dp.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val picture = File("target/start-screen.png")
        picture.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== picture: ${picture.absolutePath} ==")
    }

    private fun printTexts(view: View) {
        // Gone and invisible views are skipped with their whole subtree, so only what the user
        // sees is printed.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}

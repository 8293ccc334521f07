package com.galbevia.MyCleaner

import android.app.Activity
import android.app.usage.StorageStats
import android.app.usage.StorageStatsManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Process
import android.os.UserHandle
import android.os.storage.StorageManager
import android.os.Environment
import android.os.Looper
import android.provider.ContactsContract
import android.provider.MediaStore
import android.view.View
import com.galbevia.MyCleaner.phone.ContactsProvider
import com.galbevia.MyCleaner.phone.MediaStoreProvider
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapClient
import com.obrinex.rxbase.Rx
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowUsageStatsManager
import org.robolectric.shadows.ShadowStatFs
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import java.util.Random
import javax.imageio.ImageIO

/**
 * Test helper: the phone's parts that Robolectric lacks, filled from this machine, and the app
 * started as a user starts it.
 */
object Phone {
    /**
     * StatFs figures are whole blocks of this size, so the shown bytes are the host's rounded
     * down: 10,000 free bytes register as 2 blocks, read back as 8,192.
     */
    private const val BLOCK = 4096L

    /**
     * Set only by setUp; reading either before that throws UninitializedPropertyAccessException.
     */
    lateinit var media: MediaStoreProvider
    lateinit var contacts: ContactsProvider

    /**
     * Registers the media store and contacts provider, filled from the folder if one is given: its
     * images and videos, and the "name,number" lines of its contacts.csv.
     */
    fun setUp(folder: File? = null) {
        setUpStorage()
        media = Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        contacts = Robolectric.setupContentProvider(ContactsProvider::class.java, ContactsContract.AUTHORITY)
        // Without a folder both providers stay registered but empty.
        if (folder == null) return
        media.addFolder(folder)
        // Splits at the last comma, so a name may hold commas: "Doe, Jane,+100" gives "Doe, Jane"
        // and "+100". Lines without a comma are skipped, and a missing file adds no contacts.
        File(folder, "contacts.csv").takeIf { it.exists() }?.forEachLine { line ->
            if (',' in line) contacts.add(line.substringBeforeLast(',').trim(), line.substringAfterLast(',').trim())
        }
    }

    /** Storage figures as the host's file system reports them for the shared storage folder. */
    private fun setUpStorage() {
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // File.totalSpace, freeSpace and usableSpace give 0 for a path that does not exist, so the
        // folder must exist before they are read.
        downloads.mkdirs()
        ShadowStatFs.registerStats(downloads, (downloads.totalSpace / BLOCK).toInt(),
            (downloads.freeSpace / BLOCK).toInt(), (downloads.usableSpace / BLOCK).toInt())
    }

    /**
     * Launches the app, lets the splash run out on Robolectric's clock, grants the permission
     * prompt and waits until the main screen has scanned the phone.
     */
    fun startApp(folder: File? = null): ActivityController<JavaActivity> {
        setUp(folder)
        val controller = Robolectric.buildActivity(JavaActivity::class.java).setup()
        val activity = controller.get()
        // Sixteen one-second steps move the clock on 16 s. Tasks posted during one step come due
        // in a later step.
        repeat(16) { idle(Duration.ofSeconds(1)) }

        // Null when the app asked for no permission. Then nothing is granted and no result is
        // delivered.
        val request = shadowOf(activity).lastRequestedPermission
        if (request != null) {
            // Granted before the result is delivered, so permission checks made in the callback
            // already see them.
            shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
            // Some screens check permissions again in onResume, so it runs once more after the
            // grant.
            controller.pause().resume()
        }
        // All three counters become visible only once their scans have finished.
        waitFor {
            listOf(R.id.photoSizeTv, R.id.contactsCountTv, R.id.appsCountTv)
                .all { activity.findViewById<View>(it)?.visibility == View.VISIBLE }
        }
        return controller
    }

    /** Installs an app with the given sizes, used in the foreground for the given time today. */
    fun installApp(packageName: String, label: String, appBytes: Long, cacheBytes: Long, foregroundMillis: Long) {
        val app = RuntimeEnvironment.getApplication()
        val info = ApplicationInfo().apply {
            this.packageName = packageName
            nonLocalizedLabel = label
            // Kotlin's mod never goes negative, so uids fall in FIRST_APPLICATION_UID + 100 .. +
            // 1099. Two packages whose hashes match mod 1000 share a uid.
            uid = Process.FIRST_APPLICATION_UID + 100 + packageName.hashCode().mod(1000)
            storageUuid = StorageManager.UUID_DEFAULT
            enabled = true
        }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = info
        })
        // Keyed by package and by the user of the uid, which is how PhoneStorageStats finds them
        // from a uid.
        shadowOf(app.getSystemService(StorageStatsManager::class.java)).addStorageStats(StorageManager.UUID_DEFAULT,
            packageName, UserHandle.getUserHandleForUid(info.uid),
            StorageStats().apply { codeBytes = appBytes; this.cacheBytes = cacheBytes })
        // The usage window runs from an hour ago to a minute ago, so the daily stats count it as
        // today's.
        val now = System.currentTimeMillis()
        shadowOf(app.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager).addUsageStats(
            UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(packageName).setFirstTimeStamp(now - 3_600_000).setLastTimeStamp(now - 60_000)
                .setTotalTimeInForeground(foregroundMillis).build())
    }

    /** Writes a picture of random pixels (so that it is large and unique to its seed). */
    fun picture(file: File, seed: Long, format: String = "png"): File {
        // The same seed gives the same pixels and so byte-identical files. Random RGB hardly
        // compresses, so a 400×400 PNG stays near 400·400·3 = 480,000 bytes.
        val random = Random(seed)
        val image = BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 400) for (y in 0 until 400) image.setRGB(x, y, random.nextInt())
        // Lets callers name nested paths such as "trip/c.png".
        file.parentFile.mkdirs()
        ImageIO.write(image, format, file)
        return file
    }

    /**
     * The user buys the subscription: the store (its stand-in, set by this call) completes the
     * purchase, and the SDK's offer, which is not rebuilt, is played here: it asks to buy "mon"
     * and hands back the result of the store's payment page.
     */
    fun buyPremium(activity: Activity) {
        // Set before the offer is played, so the payment completes.
        Iap.setPurchasesComplete(true)
        Rx.publish("purchaseSubscription", "offer", "value", mapOf("name" to "mon"), "activity", activity)
        // single() fails the test unless exactly one payment page was started.
        val paymentPage = paymentPages(activity).single()
        Rx.publish("activityResult", "offer",
            mapOf("requestCode" to paymentPage.requestCode, "resultCode" to Activity.RESULT_OK, "data" to paymentPage.intent))
        idle()
    }

    /** The store's payment pages started since last asked. */
    fun paymentPages(activity: Activity) = generateSequence { shadowOf(activity).nextStartedActivityForResult }
        .filter { it.intent.action == IapClient.PAYMENT_PAGE }.toList()

    /** Runs the main thread's tasks due within the given time on Robolectric's clock. */
    fun idle(time: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(time)

    /** Lets background work finish, running what it posts to the main thread, until done. */
    fun waitFor(timeoutMillis: Long = 60_000, done: () -> Boolean) {
        // The deadline is on the wall clock, because background threads run in real time while the
        // looper runs only when idled. A timeout returns without failing, so callers assert
        // afterwards.
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (!done() && System.currentTimeMillis() < deadline) {
            idle(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        // Also runs after a timeout. It covers tasks posted with short delays once the work is
        // done.
        idle(Duration.ofSeconds(4))
    }
}

/*
 * Loads images, videos, contacts and installed apps on an RxJava io thread and stores the results
 * in the shared mediaModel, which the repository classes read. Each init method subscribes to one
 * Observable built in this class and reports success or failure through its own listener
 * interface. No observeOn is applied, so every listener callback runs on the background thread.
 * The photo path does the most work: it hashes each image and reverse-geocodes its EXIF position,
 * then groups the list into screenshots, places and duplicates, reporting progress while
 * duplicates are found.
 */
package com.galbevia.MyCleaner.data.datasource

import android.app.usage.StorageStatsManager
import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.IPackageStatsObserver
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.PackageStats
import android.location.Geocoder
import android.net.Uri
import android.os.Build
import android.provider.ContactsContract
import android.provider.MediaStore
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.exifinterface.media.ExifInterface
import com.obrinex.utils.info.AppInfo
import com.galbevia.MyCleaner.App
import com.galbevia.MyCleaner.domain.model.AppModel
import com.galbevia.MyCleaner.domain.model.Contact
import com.galbevia.MyCleaner.domain.model.HeaderItem
import com.galbevia.MyCleaner.domain.model.MediaItem
import com.galbevia.MyCleaner.domain.model.MediaModel
import com.galbevia.MyCleaner.utils.IMAGES_URI
import com.galbevia.MyCleaner.utils.MD5Checksum
import com.galbevia.MyCleaner.utils.VIDEO_URI
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.util.Locale
import java.util.TreeMap

private const val TAG = "MediaDataSource"

class MediaDataSource(private val context: Context) {
    private lateinit var apps: ArrayList<AppModel>
    /**
     * Keyed by a HeaderItem holding an MD5 string; each value holds the two or more images that
     * share that hash.
     */
    private lateinit var duplicates: HashMap<HeaderItem, ArrayList<MediaItem>>
    private lateinit var screenshots: ArrayList<MediaItem>
    private lateinit var allImages: ArrayList<MediaItem>
    private lateinit var videos: ArrayList<MediaItem>
    private lateinit var contacts: ArrayList<Contact>
    /**
     * Keyed by a HeaderItem holding an address string; each value holds every image geocoded to
     * that address.
     */
    private lateinit var places: HashMap<HeaderItem, ArrayList<MediaItem>>
    /**
     * Lets only one photo load run at a time; it is cleared on both the success path and the error
     * path.
     */
    private var isLoading = false
    /**
     * Assigned by initPhoto, and findDuplicates calls it, so initPhoto must run before any
     * grouping.
     */
    private lateinit var onLoadPhotoListener: OnLoadPhotoListener
    private var onLoadVideoListener: OnLoadVideoListener? = null
    private var onLoadContactsListener: OnLoadContactsListener? = null
    private var onLoadAppsListener: OnLoadAppsListener? = null

    /**
     * Shared result holder: each init method writes its results here, and the repository classes
     * read from it.
     */
    val mediaModel = MediaModel()

    private val map = HashMap<HeaderItem, ArrayList<MediaItem>>()

    /**
     * process receives the number of distinct hashes and a counter that starts at 1, while
     * duplicates are grouped.
     */
    interface OnLoadPhotoListener {
        fun process(max: Int, progress: Int)
        fun loadPhotoSuccess()
        fun loadPhotoFailure(msg: String)
    }
    interface OnLoadVideoListener {
        fun loadVideoSuccess()
        fun loadVideoFailure(msg: String)
    }
    interface OnLoadContactsListener {
        fun loadContactsSuccess(contactsCount: Int)
        fun loadContactsFailure(msg: String)
    }
    interface OnLoadAppsListener {
        fun onLoadAppsSuccess(appsCount: Int)
        fun onLoadAppsFailure(msg: String)
    }

    /**
     * Creates fresh photo collections and stores the listener on every call, but subscribes only
     * when isLoading is false.
     */
    fun initPhoto(onLoadPhotoListener: OnLoadPhotoListener) {
        allImages = ArrayList()
        screenshots = ArrayList()
        duplicates = HashMap()
        places = HashMap()
        this.onLoadPhotoListener = onLoadPhotoListener
        if (!isLoading) {
            isLoading = true
            getMediaData(IMAGES_URI)
                .subscribeOn(Schedulers.io())
                .subscribe(
                    {
                        for (i in it) {
                            // The stream and the ExifInterface are opened outside the try, so a
                            // read failure here bypasses the catch and reaches the error callback
                            // below through the subscriber.
                            val imgStream = FileInputStream(i.path)
                            val exif = ExifInterface(File(i.path))
                            // This hash is the key that findDuplicates groups by.
                            i.md5 = MD5Checksum.md5(imgStream)
                            try {
                                if (exif.latLong != null) {
                                    val geocoder = Geocoder(context, Locale.getDefault())
                                    // Asks for at most one address at the EXIF latitude and
                                    // longitude; an empty result makes address[0] throw, and the
                                    // catch turns that into an empty location.
                                    val address = geocoder.getFromLocation(exif.latLong?.get(0)!!,
                                        exif.latLong?.get(1)!!, 1)
                                    val city = address[0].locality
                                    val street = address[0].thoroughfare
                                    val state = address[0].adminArea
                                    // Example: thoroughfare "Oak Road", subThoroughfare "12",
                                    // locality "Leeds" and adminArea "England" give "Oak Road 12,
                                    // Leeds, England".
                                    val entireAdr = "$street ${address[0].subThoroughfare}, $city, $state"
                                    i.location = entireAdr
                                    Log.e(TAG, "location: ${i.location}")
                                }
                            } catch (e: Exception) {
                                // An empty location keeps the image out of every group that
                                // findPlaces builds.
                                i.location = ""
                            }
                            imgStream.close()
                            allImages.add(i)
                        }
                        // These calls run only after every image has its md5 and location, because
                        // findPlaces and findDuplicates read those fields.
                        findScreenshots(it)
                        findPlaces(it)
                        findDuplicates(it)
                        isLoading = false
                        // findPlaces publishes places itself; the other three results are
                        // published here, after all grouping has finished.
                        mediaModel.images = allImages
                        mediaModel.screenshots = screenshots
                        mediaModel.duplicates = duplicates
                        onLoadPhotoListener.loadPhotoSuccess()
                    },
                    {
                        // Clearing the flag lets a later initPhoto call start a new load.
                        isLoading = false
                        onLoadPhotoListener.loadPhotoFailure(it.localizedMessage ?: "")
                    })
        }
    }

    /**
     * There is no loading guard here, so each call replaces videos and subscribes again.
     */
    fun initVideo(onLoadVideoListener: OnLoadVideoListener) {
        this.onLoadVideoListener = onLoadVideoListener
        videos = ArrayList()
        getMediaData(VIDEO_URI)
            .subscribeOn(Schedulers.io())
            .subscribe({
                videos.addAll(it)
                mediaModel.videos = videos
                onLoadVideoListener.loadVideoSuccess()
            }, {
                onLoadVideoListener.loadVideoFailure(it.localizedMessage ?: "")
            })
    }

    fun initContacts(onLoadContactsListener: OnLoadContactsListener) {
        this.onLoadContactsListener = onLoadContactsListener
        contacts = ArrayList()
        getAllContacts()
            .subscribeOn(Schedulers.io())
            .subscribe({
                contacts.addAll(it)
                mediaModel.contacts = contacts
                onLoadContactsListener.loadContactsSuccess(contacts.size)
            }, {
                onLoadContactsListener.loadContactsFailure(it.localizedMessage ?: "")
            })
    }

    /**
     * Like initVideo and initContacts, this has no loading guard and queries again on every call.
     */
    fun initApps(onLoadAppsListener: OnLoadAppsListener) {
        this.onLoadAppsListener = onLoadAppsListener
        apps =  ArrayList()
        getInstalledApps()
            .subscribeOn(Schedulers.io())
            .subscribe({
                apps.addAll(it)
                mediaModel.apps = apps
                // Sorting by appSize in ascending order and then reversing leaves the largest apps
                // first; sizes 10, 30, 20 become 10, 20, 30 and then 30, 20, 10.
                with(mediaModel.apps) {
                    if (this.size > 1)
                        this.sortBy { it.appSize }
                }
                mediaModel.apps.reverse()
                onLoadAppsListener.onLoadAppsSuccess(apps.size)
            }, {
                // The error message is dropped, and the listener always receives an empty string.
                onLoadAppsListener.onLoadAppsFailure("")
            })
    }

    /**
     * Queries the given media URI with no projection or filter and wraps each DATA path in a
     * MediaItem, passing false as its second argument. getColumnIndexOrThrow throws when the DATA
     * column is absent, and that error reaches the subscriber's error callback. The list is
     * emitted only when the cursor is non-null.
     */
    private fun getMediaData(mediaUri: Uri): Observable<ArrayList<MediaItem>> {
        return Observable.create { emitter: ObservableEmitter<ArrayList<MediaItem>> ->
            val list: ArrayList<MediaItem> = arrayListOf()
            val cursor = context.contentResolver?.query(
                mediaUri, null, null, null,
                null
            )
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA))
                    list.add(MediaItem(path, false))
                }

                emitter.onNext(list)
            }
        }
    }

    /**
     * Maps rows the same way ContactsControllerImpl does: one entry per phone row, the name
     * blanked when it equals the number, and a contact lookup URI built from the lookup key. The
     * cursor is closed before the list is emitted.
     */
    private fun getAllContacts(): Observable<List<Contact>> {
        return Observable.create { emitter: ObservableEmitter<List<Contact>> ->
            val list = ArrayList<Contact>()
            val uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
            val cursor = context.contentResolver?.query(uri, null, null, null, null)
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    var contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) ?: ""
                    var phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                    val lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY))
                    val photoUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey)
                    contactName = if (contactName == phoneNumber) "" else contactName
                    phoneNumber = if (phoneNumber.isEmpty()) "" else phoneNumber
                    list.add(Contact(contactName, phoneNumber, "", photoUri))
                }
            }
            cursor?.close()
            emitter.onNext(list)
        }
    }

    /**
     * Collects the distinct hashes, then scans every image once per hash, so the cost grows with
     * the number of images times the number of distinct hashes. Example: hashes a, a, b give md5s
     * {a, b} and progress calls (2, 1) and (2, 2), and only a gets an entry, holding both of its
     * images.
     */
    private fun findDuplicates(allImages: ArrayList<MediaItem>) {
        val md5s = HashSet<String>()
        val list = arrayListOf<MediaItem>()

        for (a in allImages) {
            md5s.add(a.md5)
        }

        var counter = 0

        for (item in md5s) {
            counter++
            onLoadPhotoListener.process(md5s.size, counter)
            list.clear()
            for (a in allImages) {
                if (a.md5 == item) {
                    list.add(a)
                }
            }
            if (list.size > 1) {
                // The group is copied because list is cleared and refilled for the next hash.
                duplicates[HeaderItem(item, false)] = ArrayList(list)
            }
        }

        Log.e(TAG, "DUPLICATES: ${duplicates.size}")
    }

    /**
     * Matches "screen" anywhere in the path, ignoring case, so both "/Pictures/Screenshots/a.png"
     * and "/DCIM/ScreenRecord.jpg" are counted.
     */
    private fun findScreenshots(allImages: ArrayList<MediaItem>) {
        for (photo in allImages) {
            if (photo.path.contains("screen", true)) {
                screenshots.add(photo)
            }
        }
    }

    /**
     * Groups images by their exact location string, skips empty locations, and writes the map
     * straight to mediaModel.places.
     */
    private fun findPlaces(allImages: ArrayList<MediaItem>) {
        val uniquePlaces = HashSet<String>()
        val list = arrayListOf<MediaItem>()

        for (item in allImages) {
            if (item.location.isNotEmpty())
                uniquePlaces.add(item.location)
        }

        for (item in uniquePlaces) {
            for (a in allImages) {
                if (a.location.isNotEmpty() && a.location == item) {
                    list.add(a)
                }
            }
            // The list is copied before it is cleared, so each group keeps its own list.
            places[HeaderItem(item, false)] = ArrayList(list)
            list.clear()
        }

        mediaModel.places = places
    }

    /**
     * Builds an AppModel for every installed package that has no FLAG_SYSTEM and is not the
     * package AppInfo.getPackageName reports for App.app. It then fills in foreground time and
     * share of usage from the usage stats of the last day.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    private fun getInstalledApps(): Observable<List<AppModel>> {
        return Observable.create { emitter: ObservableEmitter<List<AppModel>> ->
            val pm: PackageManager = context.packageManager
            val list = ArrayList<AppModel>()
            val installedPackages: List<PackageInfo> = context.packageManager.getInstalledPackages(0)
            // From API 26, sizes come from StorageStatsManager for each app's UID: the size is
            // appBytes plus dataBytes, and the cache is cacheBytes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val storageStatsManager: StorageStatsManager = App.app.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager
                for (pkgInfo in installedPackages) {
                    if (!isSystemPackage(pkgInfo)) {
                        val storageStats = storageStatsManager.queryStatsForUid(
                            pkgInfo.applicationInfo.storageUuid,
                            pkgInfo.applicationInfo.uid
                        )
                        Log.e(TAG, "App is enable: ${pkgInfo.applicationInfo.enabled}")
                        Log.e(TAG, "Data dir: ${pkgInfo.applicationInfo.dataDir}")
                        if (pkgInfo.packageName != AppInfo.getPackageName(App.app)) {
                            // System packages were already filtered out above.
                            val isStopped = (pkgInfo.applicationInfo.flags and ApplicationInfo.FLAG_STOPPED) != 0
                            list.add(
                                AppModel(
                                    pkgInfo.applicationInfo.loadIcon(pm),
                                    pkgInfo.applicationInfo.loadLabel(pm).toString(),
                                    storageStats.appBytes + storageStats.dataBytes,
                                    storageStats.cacheBytes,
                                    pkgInfo.packageName,
                                    false,
                                    0,
                                    0,
                                    isStopped
                                )
                            )
                        }
                    }
                }
            } else {
                // Before API 26, models start with zero sizes, which the getPackageSizeInfo
                // callbacks below fill in.
                for (pkgInfo in installedPackages) {
                    if (!isSystemPackage(pkgInfo)) {
                        Log.e(TAG, "FLAGS: ${pkgInfo.applicationInfo.flags and ApplicationInfo.FLAG_STOPPED != 0}")
                        if (pkgInfo.packageName != AppInfo.getPackageName(App.app)) {
                            val isStopped = (pkgInfo.applicationInfo.flags and ApplicationInfo.FLAG_STOPPED) != 0
                            list.add(
                                AppModel(
                                    pkgInfo.applicationInfo.loadIcon(pm),
                                    pkgInfo.applicationInfo.loadLabel(pm).toString(),
                                    0,
                                    0,
                                    pkgInfo.packageName,
                                    false,
                                    0,
                                    0,
                                    isStopped
                                )
                            )
                        }
                    }
                }
                val pm = App.app.packageManager
                // getPackageSizeInfo is looked up by reflection on the PackageManager and invoked
                // once per model. Each result arrives through onGetStatsCompleted, which writes
                // size as code plus data, and cache as internal plus external cache, into that
                // model.
                val methodGetPackageSizeInfo = pm.javaClass.getMethod(
                    "getPackageSizeInfo",
                    *arrayOf<Class<*>>(String::class.java, IPackageStatsObserver::class.java)
                )
                for (appModel in list) {

                    methodGetPackageSizeInfo.invoke(
                        pm, appModel.appPackageName,
                        object : IPackageStatsObserver.Stub() {
                            override fun onGetStatsCompleted(pStats: PackageStats, succeeded: Boolean) {
                                appModel.appSize = pStats.codeSize + pStats.dataSize
                                appModel.cacheSize = pStats.cacheSize + pStats.externalCacheSize
                            }
                        })
                }
            }


            // usage over the last 24 hours
            val usageStatsManager: UsageStatsManager =
                App.app.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            val queryUsageStats: List<UsageStats> = usageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_DAILY,
                System.currentTimeMillis() - 86400000, System.currentTimeMillis()
            )

            // Keyed by package name, so when several daily buckets cover one package, only the
            // last one returned remains; the TreeMap also orders the entries by name.
            val mySortedMap = TreeMap<String, UsageStats>()
            if (queryUsageStats.size > 0) {
                for (usageStats in queryUsageStats) {
                    mySortedMap[usageStats.packageName] = usageStats
                }
            }

            val usageStats = ArrayList(mySortedMap.values)
            // Sums the foreground time of every package in the usage stats, including packages not
            // in list, so the percentages of the listed apps can add up to less than 100.
            val totalDuration = usageStats.stream().map { it.totalTimeInForeground }.mapToLong { it }.sum()

            for (app in usageStats) {
                val packageName = app.packageName
                for (model in list) {
                    if (model.appPackageName == packageName) {
                        model.usageDuration = app.totalTimeInForeground
                        // The percentage is truncated to an integer; 50,000 ms out of a 200,000 ms
                        // total gives 25.
                        model.usagePercentage = (app.totalTimeInForeground.times(100) / totalDuration).toInt()
                    }
                }
            }

            emitter.onNext(list)
        }
    }

    /**
     * In Kotlin, the infix and binds tighter than !=, so the mask is applied before the
     * comparison.
     */
    private fun isSystemPackage(pkgInfo: PackageInfo): Boolean {
        return pkgInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0
    }
}

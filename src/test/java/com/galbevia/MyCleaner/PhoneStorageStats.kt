package com.galbevia.MyCleaner

import android.app.usage.StorageStats
import android.app.usage.StorageStatsManager
import android.content.pm.PackageManager
import android.os.UserHandle
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowStorageStatsManager
import java.util.UUID

/**
 * The phone's storage stats per app uid, which Robolectric lacks: the stats added for the uid's
 * package with ShadowStorageStatsManager.addStorageStats, or none (0 bytes).
 */
@Implements(StorageStatsManager::class)
class PhoneStorageStats : ShadowStorageStatsManager() {
    @Implementation
    protected fun queryStatsForUid(storageUuid: UUID, uid: Int): StorageStats {
        // The first package of the uid. A uid with no package or no added stats gets empty stats
        // instead of an exception.
        val packageName = RuntimeEnvironment.getApplication().packageManager.getPackagesForUid(uid)?.firstOrNull()
        return try {
            queryStatsForPackage(storageUuid, packageName, UserHandle.getUserHandleForUid(uid))
        } catch (e: PackageManager.NameNotFoundException) {
            // An empty StorageStats reads 0 for every size.
            StorageStats()
        }
    }
}

/*
 * Builds one shared EcosystemRepository on first request and wires it with a preferences wrapper,
 * a purchase manager, a GDPR manager and an ad manager helper. Later requests reuse that cached
 * instance.
 */
package com.lanvetor.shared_hms_iap.di

import android.content.Context
import android.content.SharedPreferences

import com.lanvetor.shared_hms_iap.data.EcosystemRepository
import com.lanvetor.shared_hms_iap.data.SharedPref
import com.lanvetor.shared_hms_iap.data.gdpr.GDPRManager
import com.lanvetor.shared_hms_iap.data.purchase.PurchaseManagerImpl
import com.lanvetor.shared_hms_iap.data.sad.SADManagerImpl

object EcosystemDependencyFactory {

    /**
     * Stays null until the first call to provideEcosystemRepository. After that, it holds the
     * single repository for the life of the process.
     */
    private var ecosystemRepository: EcosystemRepository? = null

   /**
    * Only the first call builds anything, using its context. Every later call ignores its context
    * and returns the cached repository.
    */
   fun provideEcosystemRepository(context: Context): EcosystemRepository? {
        if (ecosystemRepository == null) {
            // Building this creates a SADManagerImpl, which registers itself with the ad manager
            // as a side effect.
            ecosystemRepository = EcosystemRepository(
                sharedPref = provideSharedPref(context.provideSharedPreferences()),
                purchaseManagerImpl = providePurchaseManagerHelper(),
                gdprManager = provideGDPRManager(),
                sAdManagerHelper = provideSAdManagerHelper(),
                context = context
            )
        }
        return ecosystemRepository
    }

   private fun provideSharedPref(sharedPreferences: SharedPreferences): SharedPref {
        return SharedPref(sharedPreferences)
    }

   /**
    * Opens a private preferences file named "ecosystem". Every provider reading the same name
    * shares this store.
    */
   private fun Context.provideSharedPreferences(): SharedPreferences {
        return this.getSharedPreferences("ecosystem", Context.MODE_PRIVATE)
    }

   /**
    * Each call creates a fresh instance. These providers run only inside the first repository
    * build, so only one of each is made through this factory.
    */
   private fun providePurchaseManagerHelper(): PurchaseManagerImpl {
        return PurchaseManagerImpl()
    }

   private fun provideSAdManagerHelper(): SADManagerImpl {
        return SADManagerImpl()
    }

   private fun provideGDPRManager(): GDPRManager {
        return GDPRManager()
    }
}

/*
 * Exposes the privacy and terms URLs of a GDPRManager created with each instance.
 */
package com.lanvetor.shared_hms_iap.data.gdpr

class GDPRManager {
    private var gdprManager: com.obrinex.gdpr.GDPRManager? = com.obrinex.gdpr.GDPRManager()
    fun getPrivacyUrl(): String = gdprManager?.privacyUrl!!
    fun getTosUrl(): String = gdprManager?.tosUrl!!
}

/*
 * Connects Huawei in-app purchases to the MockPurchaseManager singleton for one monthly
 * subscription. initPurchase must run first: it fills the three lateinit fields, registers the
 * observer and fetches product info, and the matching entry is passed to the manager as an offer
 * named by INAPP_OFFER_ID. When the manager asks to buy that offer, gotoPay opens the Huawei
 * purchase screen under REQUEST_CODE. The result comes back through onOfferActivityResult, which
 * posts analytics events, reports success or failure to the manager and turns ads off on success.
 * Ads are also turned on or off when owned subscriptions are checked or the manager reports a
 * completed subscription purchase.
 */
package com.galbevia.MyCleaner.ecosystem

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.util.Log
import android.widget.Toast
import com.obrinex.sadpurchase.MockPurchaseManager
import com.obrinex.sadpurchase.MockPurchaseManagerObserver
import com.galbevia.MyCleaner.data.PreferencesHelper
import com.huawei.hmf.tasks.OnFailureListener
import com.huawei.hmf.tasks.OnSuccessListener
import com.huawei.hmf.tasks.Task
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapApiException
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.huawei.hms.iap.entity.OrderStatusCode
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.OwnedPurchasesResult
import com.huawei.hms.iap.entity.ProductInfo
import com.huawei.hms.iap.entity.ProductInfoReq
import com.huawei.hms.iap.entity.ProductInfoResult
import com.huawei.hms.iap.entity.PurchaseIntentReq
import com.huawei.hms.iap.entity.PurchaseIntentResult
import com.huawei.hms.iap.entity.PurchaseResultInfo
import com.huawei.hms.support.api.client.Status
import org.json.JSONException

private const val TAG = "PurchseHelper"
/**
 * Ties startResolutionForResult in gotoPay to the check in onOfferActivityResult, so both places
 * must keep using this same value.
 */
private const val REQUEST_CODE = 4002
/**
 * Huawei product id of the subscription, and also the key of every response map sent to the
 * manager by successPurchase and errorPurchase.
 */
private const val INAPP_ID = "1month"
/**
 * Name under which the subscription is offered to the manager; shouldPurchaseSubscription maps
 * this name back to INAPP_ID.
 */
private const val INAPP_OFFER_ID = "mon"

/**
 * A singleton, so the stored activity, preferences and manager are shared by every caller and
 * replaced on each initPurchase.
 */
object PurchaseHelper {

    /**
     * Set only by initPurchase. Reading any of these fields earlier throws
     * UninitializedPropertyAccessException, and that covers the payment paths and the observer
     * callbacks that use activity or preferences.
     */
    private lateinit var preferences: PreferencesHelper
    private lateinit var mp : MockPurchaseManager
    /**
     * Kept after initPurchase and used by the observer for the IAP client and application context,
     * so those callbacks act on the last activity passed in.
     */
    private lateinit var activity: Activity

    /**
     * Calling this again repeats every step, including another addObserver call and another
     * product query.
     */
    fun initPurchase(activity: Activity){
        this.activity = activity
        preferences = PreferencesHelper.newInstance(activity)
        mp = MockPurchaseManager.getInstance()
        // The observer is a property of this object and is built when the object is first
        // accessed, so it already exists when it is registered here.
        mp.addObserver(mockPurchaseManagerObserver)
        loadProduct(activity)
    }

    /**
     * The query runs asynchronously and results arrive in the listeners, so setSubscriptions can
     * run after initPurchase has returned.
     */
    private fun loadProduct(activity: Activity) {
        Log.e(TAG,"loadProduct()")
        val task: Task<ProductInfoResult> = Iap.getIapClient(activity).obtainProductInfo(createProductInfoReq())
        task.addOnSuccessListener(object : OnSuccessListener<ProductInfoResult> {
            override fun onSuccess(result: ProductInfoResult?) {

                // A null result is only logged and an empty product list is ignored; in both cases
                // the manager receives no offers.
                if(result == null){
                    Log.e(TAG,"RESULT IS NULL")
                }
                var productList: MutableList<ProductInfo>
                if (result != null) {
                    productList = result.productInfoList
                    if (productList.isNotEmpty()) {
                        setSubscriptions(result)
                        Log.e(TAG, "PRODUCT LIST: " + result.productInfoList.size)
                        for (product in result.productInfoList) {
                            Log.e(TAG, "Product: " + product.productName)
                            Log.e(TAG, "Product original local price: " + product.price)
                            Log.e(TAG, "Product status: " + product.status)
                        }
                    }
                }
            }
        })
        task.addOnFailureListener(object : OnFailureListener {
            override fun onFailure(e: Exception) {
                Log.e(TAG,e.message.toString())
                if (e is IapApiException) {
                    // Sign-in failures get their own log line. Every failure path here only logs
                    // and does not retry.
                    if (e.statusCode == OrderStatusCode.ORDER_HWID_NOT_LOGIN) {
                        Log.e(TAG, "Please sign in to the app with a HUAWEI ID.")
                    } else {
                        Log.e(TAG, "Err else: " + e.message)
                    }
                } else {
                    Log.e(TAG, "Err: " + e.message)
                }
            }
        })
    }
    /**
     * Builds a subscription-type request for two product ids; setSubscriptions later passes on
     * only the one equal to INAPP_ID.
     */
    private fun createProductInfoReq(): ProductInfoReq {
        Log.e(TAG,"createProductReq()")

        //Constructing request parameters
        val req = ProductInfoReq()
        // priceType: 0: consumable, 1: non-consumable, 2: auto-renewable subscription
        req.priceType = IapClient.PriceType.IN_APP_SUBSCRIPTION
        //productIds is one or more products you have configured in your app.
        val productIds: ArrayList<String> = java.util.ArrayList<String>()
        productIds.add("testInapp")
        productIds.add(INAPP_ID)
        req.productIds = productIds
        return req
    }
    /**
     * Converts the Huawei product list into the manager's offer format. For example, products
     * testInapp and 1month give one entry, {name: "mon", price: the price reported for 1month}.
     */
    fun setSubscriptions(products: ProductInfoResult) {
       Log.e(TAG, "setSubscription()")
        val subscriptions = ArrayList<Map<String, Any?>>()
        for (product in products.getProductInfoList()) {
            if (product.getProductId() == INAPP_ID) {
                val map: MutableMap<String, Any?> = HashMap()
                map["name"] = INAPP_OFFER_ID
                map["price"] = product.getPrice()
                subscriptions.add(map)

                // This call sits inside the loop, so the manager gets the list once per matching
                // product. With one 1month entry that is a single call holding one map, and with
                // no match the manager is never called.
                mp.setSubscriptions(subscriptions)
            }

        }

    }

    /**
     * Starts a purchase of productId. It posts the iap_buy event and asks Huawei for a purchase
     * intent. When the returned status carries a resolution, it launches that resolution so the
     * outcome returns to onOfferActivityResult under REQUEST_CODE.
     */
    private fun gotoPay(activity: Activity, productId:String, type:Int) {
        val params: MutableMap<String, Any> = java.util.HashMap()
        // Both preference values must be non-null, or !! throws before any purchase request is
        // made.
        params["source"] = preferences.getOffer()!!
        params["place"] = preferences.getPlace()!!
        AdsHelper.postEventWithParameters("iap_buy", params)
        val task = Iap.getIapClient(activity).createPurchaseIntent(createPurchaseIntentReq(type, productId))
        task.addOnSuccessListener(object : OnSuccessListener<PurchaseIntentResult> {
            override fun onSuccess(result: PurchaseIntentResult?) {
                Log.i("Test", "createPurchaseIntent, onSuccess")
                if (result == null) {
                    Log.e("Test", "result is null")
                    return
                }
                val status: Status? = result.getStatus()
                if (status == null) {
                    Log.e("Test", "status is null")
                    return
                }
                // Without a resolution nothing is launched, so no result reaches
                // onOfferActivityResult for this attempt.
                if (status.hasResolution()) {
                    try {
                        status.startResolutionForResult(
                            activity,
                            REQUEST_CODE
                        )
                    } catch (exp: IntentSender.SendIntentException) {
                        Log.e("Test", exp.message.toString())
                    }
                } else {
                    Log.e("Test", "intent is null")
                }
            }
        })
        // A failure shows the exception message to the user as a toast and ends the attempt; the
        // manager is not told.
        task.addOnFailureListener(object : OnFailureListener {
            override fun onFailure(e: Exception) {
                Log.e("Test", e.message.toString())
                Toast.makeText(activity, e.message, Toast.LENGTH_SHORT).show()
                if (e is IapApiException) {
                    val returnCode = e.statusCode
                    Log.e("Test", "createPurchaseIntent, returnCode: $returnCode")
                }
            }
        })
    }
    /**
     * type is the Huawei price type, and gotoPay is only called with IN_APP_SUBSCRIPTION. The
     * developer payload is the same fixed string on every request.
     */
    private fun createPurchaseIntentReq(type:Int, productId:String): PurchaseIntentReq {
        val req = PurchaseIntentReq()
        req.productId = productId
        req.priceType = type
        req.developerPayload = "test"
        return req
    }

    /**
     * Receives the manager's callbacks. Only didUpdateSubscriptions, the two-argument
     * shouldPurchaseSubscription, subscriptionPurchaseDidComplete and onOfferActivityResult do
     * more than log.
     */
    private val mockPurchaseManagerObserver: MockPurchaseManagerObserver = object : MockPurchaseManagerObserver {
        override fun didUpdateInApps() {
            Log.e(TAG, "didUpdateInApps()")

        }
        override fun didUpdateSubscriptions() {

            Log.e(TAG, "didUpdateSubscriptions()")

            val context: Context = activity.getApplicationContext()

            val ph: PreferencesHelper = PreferencesHelper.newInstance(context)
            // Owned subscriptions are checked only when the stored isPurchase flag is true, and !!
            // throws if the flag is null. When the flag is false, ads are left as they are.
            val isPurchase: Boolean = ph.isPurchase()!!
            if (isPurchase) {
                val ownedPurchasesReq = OwnedPurchasesReq()
                // Only owned purchases of the subscription type are requested, so owned products
                // of other types are not listed.
                ownedPurchasesReq.priceType = IapClient.PriceType.IN_APP_SUBSCRIPTION
                // Obtain an instance of the IAP client.
                val mClient = Iap.getIapClient(activity)
                // Use the created ownedPurchasesReq object to call the obtainOwnedPurchases API.
                val task = mClient.obtainOwnedPurchases(ownedPurchasesReq)

                // Define callbacks for the API call result.
                task.addOnSuccessListener(object : OnSuccessListener<OwnedPurchasesResult?> {
                    override fun onSuccess(result: OwnedPurchasesResult?) {
                        // Obtain the execution result.
                        if (result != null && result.getInAppPurchaseDataList() != null) {
                            Log.e(
                                TAG,
                                "inAppPurchaseDataList.size = " + result.getInAppPurchaseDataList().size
                            )

                            // If the user has not purchased subscriptions yet, will return 0.
                            // If you get a non-zero subscription period, you can parse it by next step.
                            val inAppPurchaseDataList: List<String> =
                                result.getInAppPurchaseDataList()
                            val inApppurchaseDataSign: List<String> =
                                result.getInAppSignature()
                            // An empty owned list turns ads on. A non-empty list is only parsed
                            // and logged, so ads are not turned off here whatever the purchase
                            // state or validity.
                            if (inAppPurchaseDataList.size == 0) {
                                AdsHelper.enableAds()
                            } else {
                                // Each entry is parsed on its own; a JSONException skips that
                                // entry and the loop goes on to the next one.
                                for (jws in inAppPurchaseDataList) {
                                    try {
                                        val inAppPurchaseData = InAppPurchaseData(jws)
                                        val state: Int = inAppPurchaseData.getPurchaseState()
                                        val validSub: Boolean = inAppPurchaseData.isSubValid()

                                        Log.e(TAG, "PURCHASE STATE: $state")
                                        Log.e(TAG, "IS SUB VALID: $validSub")
                                    } catch (e: JSONException) {
                                        // unparsable purchase data is skipped
                                    }
                                }
                            }
                        }
                    }
                })
                task.addOnFailureListener(object : OnFailureListener {
                    override fun onFailure(e: Exception) {
                        if (e is IapApiException) {
                            val status: Status = e.status
                            val returnCode: Int = e.statusCode
                        }
                    }
                })
            }
        }

        override fun didFailToUpdateInAppsAndSubscriptionsWithError(params: Map<String, Any?>?) {
            Log.e(TAG, "didFailToUpdateInAppsAndSubscriptionsWithError()")

        }

        override fun inAppPurchaseDidComplete(params: Map<String, Any?>?) {
            Log.e(TAG, "inAppPurchaseDidComplete()")

        }

        override fun inAppRestoreDidComplete(params: Map<String, Any?>?) {

            Log.e(TAG, "inAppRestoreDidComplete()")

        }

        override fun restoreDidFailWithError(params: Map<String, Any?>?) {

            Log.e(TAG, "restoreDidFailWithError()")

        }

        // Maps the offer name back to the Huawei product: params {name: "mon"} starts a purchase
        // of 1month, while any other name or null params does nothing. activity must be non-null
        // when the name matches, or !! throws.
        override fun shouldPurchaseSubscription(params: Map<String, Any?>?, activity: Activity?) {
            Log.e(TAG, "shouldPurchaseSubscription() with a")
            if(params?.get("name") == INAPP_OFFER_ID){

                gotoPay(activity!!, INAPP_ID, IapClient.PriceType.IN_APP_SUBSCRIPTION)
            }
        }

        // Looks up the value stored under the key 1month and turns ads off only when that value is
        // the string "1month" itself. A missing key, null params or any other value turns ads on.
        override fun subscriptionPurchaseDidComplete(params: Map<String, Any?>?) {
            Log.e(TAG, "subscriptionPurchaseDidComplete()")
            val key: String = INAPP_ID
            val value: Any? = params?.get(key)
            Log.e(TAG, "MAP: $params")
            if (value == INAPP_ID) {
                Log.e(TAG, "subscriptionPurchase() : Success")

                AdsHelper.disableAds()

            } else {
                Log.e(TAG, "subscriptionPurchase() : Failure")

                AdsHelper.enableAds()
            }
        }

        override fun subscriptionRestoreDidComplete(params: Map<String, Any?>?) {

            Log.e(TAG, "subscriptionRestoreDidComplete()")

        }

        override fun shouldRestorePurchases() {
            Log.e(TAG, "shouldRestorePurchase()")

        }

        override fun shouldPurchaseSubscription(params: Map<String, Any?>?) {
            Log.e(TAG, "shouldPurchaseSubscription()")

        }

        override fun shouldPurchaseInApp(params: Map<String, Any?>?) {
            Log.e(TAG, "shouldPurchaseInApp()")

        }

        override fun shouldPurchaseInApp(params: Map<String, Any?>?, activity: Activity?) {
            Log.e(TAG, "shouldPurchaseInApp() with a")

        }

        // Only results carrying REQUEST_CODE are handled, and a null intent stops here. The IAP
        // client comes from the stored activity field, not from a parameter.
        override fun onOfferActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {

            if (requestCode == REQUEST_CODE) {
                Log.e("Test", "onActivityResult()")
                val purchaseResultInfo: PurchaseResultInfo
                if (intent == null) {
                    Log.e("Test", "data is null")
                    return
                } else {
                    purchaseResultInfo = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(intent)
                    // Return codes other than cancel, owned, failed and success match no branch,
                    // so they post no event, send no report to the manager and leave ads
                    // unchanged.
                    when (purchaseResultInfo.getReturnCode()) {
                        OrderStatusCode.ORDER_STATE_CANCEL -> {
                            Log.e("Test", "Cancel purchase")
                            val cancelMap = HashMap<String, Any>()
                            cancelMap["source"] =
                                preferences.getOffer()!!
                            cancelMap["place"] = preferences.getPlace()!!
                            AdsHelper.postEventWithParameters(
                                "iap_buy_cancel",
                                cancelMap
                            )
                            Log.e(
                                TAG,
                                "Cancel status: " + purchaseResultInfo.getReturnCode()
                            )
                            // A cancel is reported to the manager with error id 1. Example
                            // response: {"1month": {success: false, error_id: 1, error_message:
                            // the Huawei message}}.
                            errorPurchase(1, purchaseResultInfo.getErrMsg(), INAPP_ID)

                        }
                        // Already-owned and failed results share one branch: both post
                        // iap_buy_error and report error id 6.
                        OrderStatusCode.ORDER_PRODUCT_OWNED, OrderStatusCode.ORDER_STATE_FAILED -> {
                            Log.e("Test", "FAILED or OWNER")
                            val errMap: MutableMap<String, Any> = HashMap()
                            errMap["source"] =
                                preferences.getOffer()!!
                            errMap["place"] = preferences.getPlace()!!
                            AdsHelper.postEventWithParameters(
                                "iap_buy_error",
                                errMap
                            )
                            errorPurchase(6, purchaseResultInfo.getErrMsg(), INAPP_ID)

                        }
                        // Success posts iap_buy_success, reports {"1month": {success: true}} to
                        // the manager and then turns ads off.
                        OrderStatusCode.ORDER_STATE_SUCCESS -> {

                            val successMap: MutableMap<String, Any> = HashMap()
                            successMap["source"] =
                                preferences.getOffer()!!
                            successMap["place"] = preferences.getPlace()!!
                            AdsHelper.postEventWithParameters(
                                "iap_buy_success",
                                successMap
                            )
                            val inAppPurchaseData: String? = purchaseResultInfo.getInAppPurchaseData()
                            val inAppDataSignature: String? =
                                purchaseResultInfo.getInAppDataSignature()
                            successPurchase(INAPP_ID)
                            AdsHelper.disableAds()
                        }
                    }
                }
            }

        }

    }


    /**
     * Wraps the outcome in the manager's response shape, keyed by product id, and hands it to the
     * manager; every caller here passes INAPP_ID.
     */
    private fun successPurchase(currentInnap: String) {
        val info: MutableMap<String, Any> = java.util.HashMap()
        info["success"] = true
        val response: MutableMap<String, Any> = java.util.HashMap()
        response[currentInnap] = info
        // Notify our observer
        mp.handleSubscriptionPurchaseCompletion(response)
    }
    /**
     * Builds the same shape as successPurchase, but with success false plus the numeric error id
     * and Huawei's error message.
     */
    private fun errorPurchase(errorId: Int, errorMessage: String, currentInapp: String) {
        val info: MutableMap<String, Any> = java.util.HashMap()
        info["success"] = false
        info["error_id"] = errorId
        info["error_message"] = errorMessage
        val response: MutableMap<String, Any> = java.util.HashMap()
        response[currentInapp] = info
        // Notify our observer
        mp.handleSubscriptionPurchaseCompletion(response)
    }

}

/*
 * Connects Huawei IAP subscription calls to a MockPurchaseManager that this class observes and
 * feeds with product and purchase-result maps. initPurchaseManager must run first: it sets the
 * lateinit manager and the activity reference, then starts the async product query and trial
 * check. gotoPay opens the payment page only once prices have loaded. offerActivityResult turns
 * the returned intent into success or error maps, listener callbacks and analytics events.
 * didUpdateSubscriptions and subscriptionPurchaseDidComplete are PurchasedManager hooks that
 * report ownership to the listener.
 */
package com.lanvetor.shared_hms_iap.data.purchase

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.util.Log
import android.widget.Toast
import com.obrinex.sadpurchase.MockPurchaseManager
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapApiException
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.OrderStatusCode
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.ProductInfoReq
import com.huawei.hms.iap.entity.ProductInfoResult
import com.huawei.hms.iap.entity.PurchaseIntentReq
import com.huawei.hms.iap.entity.PurchaseResultInfo
import com.huawei.hms.support.api.client.Status
import com.lanvetor.shared_hms_iap.data.logEvent
import com.lanvetor.shared_hms_iap.utils.isInternetAvailable
import java.lang.ref.WeakReference
import org.json.JSONException

/**
 * Registered as an observer of MockPurchaseManager in initPurchaseManager; the overridden hooks
 * below are entered from the PurchasedManager side.
 */
class PurchaseManagerImpl: PurchasedManager() {
    /**
     * Offer place and source are passed to every logEvent call (buy, cancel, success, error), so
     * callers set them before gotoPay.
     */
    var valueOfferPlace = "start"
    var valueOfferSource = "start_offer"
    /**
     * Receives trial, purchased and not-purchased callbacks; every call uses ?., so results are
     * silently dropped while it is null.
     */
    private var listener : OnSubscriptionListener?=null
    private var onPayment : OnPaymentListener? = null
    /**
     * Assigned only in initPurchaseManager; placeholder, price publishing and error reporting
     * throw UninitializedPropertyAccessException if they run earlier.
     */
    private lateinit var mMockPurchaseManager: MockPurchaseManager
    /**
     * Replaced by both init methods; checkTrial, didUpdateSubscriptions and offerActivityResult
     * build their IAP client from it.
     */
    private var weakMainActivity: WeakReference<Activity>? = null
    /**
     * Set from the "name" entry in shouldPurchaseSubscription and used as the key of the result
     * map sent on success, cancel or failure.
     */
    private var valueCurrentSubs = ""

    /**
     * True only after the latest product query returned a non-empty list; gotoPay refuses to start
     * a purchase while it is false.
     */
    private var isPrice = false

    /**
     * Stores an OnSubscriptionListener, despite the method name.
     */
    fun setOnPaymentListener(listener : OnSubscriptionListener){
        this.listener = listener
    }

    /**
     * Order matters: the manager must be assigned before the placeholder is pushed. The two IAP
     * queries then complete asynchronously, so isPrice stays false until loadProducts succeeds.
     */
    fun initPurchaseManager(activity: Activity) {
        mMockPurchaseManager = MockPurchaseManager.getInstance()
        mMockPurchaseManager.addObserver(this)
        weakMainActivity = WeakReference(activity)

        sendProductInfoPlaceholder()
        loadProducts(activity)
        checkTrial()
    }
    
    /**
     * Reports whether prices loaded; it reads false until the product-query success callback sets
     * it.
     */
    fun getPrice() : Boolean {
        Log.d("TAG", "getPrice: $isPrice")
        return isPrice
    }

    /**
     * Gives MockPurchaseManager a single "mon" entry priced "..." until a later setSubscriptions
     * call passes the real price.
     */
    private fun sendProductInfoPlaceholder() {
        val productInfoDict = hashMapOf<String, Any>(
            "name" to "mon",
            "price" to "..."
        )
        val placeholdersArray = arrayListOf<Any>()
        placeholdersArray.add(productInfoDict)

        mMockPurchaseManager.setSubscriptions(placeholdersArray)
    }

    /**
     * Queries the subscription purchase history and reports a trial as active when it holds no
     * records. For example, 0 records gives isTrialActive(true) and 1 record gives false.
     */
    private fun checkTrial() {
        val ownedPurchasesReq = OwnedPurchasesReq()
        ownedPurchasesReq.priceType = IapClient.PriceType.IN_APP_SUBSCRIPTION

        Iap.getIapClient(weakMainActivity?.get())
            .obtainOwnedPurchaseRecord(ownedPurchasesReq)
            .addOnSuccessListener { ownedPurchasesResult ->
                Log.e(
                    TAG,
                    "checkTrial -> Did update result: ${ownedPurchasesResult?.inAppPurchaseDataList?.size}"
                )
                // Only logs each record's state; parse failures are caught, and none of this
                // affects the trial flag.
                `ownedPurchasesResult`.inAppPurchaseDataList.forEach {
                    try {
                        val inAppPurchaseData =
                            com.huawei.hms.iap.entity.InAppPurchaseData(it)
                        val purchaseState = inAppPurchaseData.purchaseState
                        val isValidSub = inAppPurchaseData.isSubValid

                        Log.e(TAG, "checkTrial -> $it PURCHASE STATE: $purchaseState")
                        Log.e(TAG, "checkTrial -> $it IS SUB VALID: $isValidSub")
                    }
                    catch (e : Exception) { e.stackTrace }
                }

                Log.e(
                    TAG,
                    "checkTrial -> is Trial = ${ownedPurchasesResult?.inAppPurchaseDataList?.size == 0}"
                )
                // If the list is null, null == 0 is false, so the listener is told the trial is
                // not active.
                listener?.isTrialActive(ownedPurchasesResult?.inAppPurchaseDataList?.size == 0)
            }
    }

    /**
     * A non-empty result sets isPrice and publishes the price. An empty or null result, or any
     * failure, clears it.
     */
    private fun loadProducts(act : Activity) {
        val task = Iap.getIapClient(act).obtainProductInfo(createProductInfoReq())
        task.addOnSuccessListener { result ->
            Log.e(TAG, "RESULT: $result")
            Log.e(TAG, "RESULTS LIST: ${result?.productInfoList?.size}")
            // Comparing with true treats a null result or null list as empty.
            if (result?.productInfoList?.isNotEmpty() == true) {
                isPrice = true
                setSubscriptions(result)

                for (product in result.productInfoList) {
                    Log.e(TAG, "Product: ${product.productName}")
                    Log.e(TAG, "Product: ${product.productId}")
                    Log.e(TAG, "Product sale price: ${product.subSpecialPrice}")
                    Log.e(TAG, "Product original local price: ${product.price}")
                }
            }
            else {
                isPrice = false
            }
        }.addOnFailureListener { e ->
            Log.e(TAG, e.message.toString())
            isPrice = false
            // The not-signed-in case only changes the log message; every failure has the same
            // effect on isPrice.
            if (e is IapApiException) {
                if (e.statusCode == OrderStatusCode.ORDER_HWID_NOT_LOGIN) {
                    Log.e(TAG, "Please sign in to the app with a HUAWEI ID.")
                } else {
                    Log.e(TAG, "Err else: ${e.message}")
                }
            } else {
                Log.e(TAG, "Err: ${e.message}")
            }
        }
    }

    /**
     * Asks for both "testInapp" and "1month" as subscriptions, but setSubscriptions publishes only
     * "1month".
     */
    private fun createProductInfoReq(): ProductInfoReq {
        Log.e(TAG, "createProductReq()")
        val productInfoReq = ProductInfoReq()

        productInfoReq.priceType = IapClient.PriceType.IN_APP_SUBSCRIPTION
        val productIds: MutableList<String> = ArrayList()
        productIds.add("testInapp")
        productIds.add("1month")
        productInfoReq.productIds = productIds
        return productInfoReq
    }

    /**
     * Converts the "1month" product into a "mon" entry with its price. If "1month" is absent,
     * MockPurchaseManager keeps the placeholder while isPrice is still true.
     */
    private fun setSubscriptions(products: ProductInfoResult) {
        Log.e(TAG, "setSubscription()")
        val subscriptionsArray = arrayListOf<Any>()
        for (product in products.productInfoList) {
            if (product.productId == "1month") {
                val cost = product.price
                val subscriptionDict = hashMapOf<String, Any>(
                    "name" to "mon",
                    "price" to cost
                )
                subscriptionsArray.add(subscriptionDict)

                // Called inside the loop, once per matching product, each time with the array
                // built so far.
                mMockPurchaseManager.setSubscriptions(subscriptionsArray)
            }
        }
    }

    /**
     * Sends an error with error_id 1 to MockPurchaseManager, then a failed completion with
     * error_id 0 keyed "mon".
     */
    fun showNoInternetError() {
        mMockPurchaseManager.setInAppAndSubscriptionError(
            hashMapOf<String, Any>(
                "error_message" to "No internet connection",
                "error_id" to 1
            )
        )

        errorPurchase(0, "Purchase error", "mon")
    }

    /**
     * Reports a failed completion with error_id 1 under the fixed key "mon".
     */
    fun showUnKnowError() {
        errorPurchase(1, "Purchase error", "mon")
    }

    /**
     * Without loaded prices, no IAP call is made; one error is chosen by connectivity. Otherwise a
     * purchase intent is created, and its page result comes back through onOfferActivityResult.
     */
    fun gotoPay(activity: Activity, productId: String) {
        if (!isPrice) {
            val isNetwork = isInternetAvailable(activity.applicationContext)
            // isNetwork is read once, so exactly one of the two errors is shown.
            if (!isNetwork) showNoInternetError()
            if (isNetwork) showUnKnowError()
            return
        }

        val task = Iap.getIapClient(activity).createPurchaseIntent(createPurchaseIntentReq(productId))

        // Fires as soon as the task is created, before its outcome, so failed intents are counted
        // too.
        logEvent("iap_buy", valueOfferPlace, valueOfferSource)
        Log.e("XUITA", "IN GO TO PAY shouldPurchaseSubscription: IAP_BUY: iap_buy, valueOfferPlace: $valueOfferPlace")
        task.addOnSuccessListener { result ->
            Log.i(TAG, "createPurchaseIntent, onSuccess")
            if (result == null) {
                Log.e(TAG, "result is null")
            } else {
                val status: Status? = result.status
                if (status == null) {
                    Log.e(TAG, "status is null")
                } else {
                    // get intent and start the payment page.
                    if (status.hasResolution()) {
                        try {
                            // The payment result is processed only if the activity passes its
                            // result for REQUEST_CODE to onOfferActivityResult.
                            status.startResolutionForResult(activity, REQUEST_CODE)
                        } catch (exp: IntentSender.SendIntentException) {
                            Log.e(TAG, exp.message.toString())
                        }
                    } else {
                        Log.e(TAG, "intent is null")
                    }
                }
            }
        }.addOnFailureListener { e ->
            Log.e(TAG, e.message.toString())
            // A failure only shows a toast and logs; MockPurchaseManager receives no completion
            // map here.
            Toast.makeText(activity, e.message, Toast.LENGTH_SHORT).show()
            if (e is IapApiException) {
                Log.e(TAG, "createPurchaseIntent, returnCode: " + e.statusCode)
            }
        }
    }

    /**
     * Uses the same subscription price type as the product query, with a fixed developer payload.
     */
    private fun createPurchaseIntentReq(productId: String): PurchaseIntentReq {
        val req = PurchaseIntentReq()
        req.productId = productId
        req.priceType = IapClient.PriceType.IN_APP_SUBSCRIPTION
        req.developerPayload = "test"
        return req
    }

    /**
     * Only the "name" entry is read, and the product bought is always "1month". A map without
     * "name" gives null.toString(), so the key becomes "null".
     */
    override fun shouldPurchaseSubscription(subscription: Map<String, Any?>, activity: Activity) {
        Log.e(TAG, "shouldPurchaseSubscription() with a")
        valueCurrentSubs = subscription?.get("name").toString()
        gotoPay(activity!!, "1month")
    }

    /**
     * resultCode is ignored; the outcome is taken from the intent's return code.
     */
    override fun onOfferActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        offerActivityResult(requestCode, data)
    }

    /**
     * Ignores other request codes and null data. Cancel maps to error_id 1, success to a success
     * map plus a listener call, and failed or already-owned to error_id 6; any other code sends
     * nothing.
     */
    fun offerActivityResult(requestCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE) {
            Log.e(TAG, "onActivityResult()")
            if (data == null) {
                Log.e(TAG, "data is null")
            } else {
                val purchaseResultInfo: PurchaseResultInfo = Iap.getIapClient(weakMainActivity?.get())
                    .parsePurchaseResultInfoFromIntent(data)
                Log.e(TAG, "INFO: ${purchaseResultInfo.inAppPurchaseData}")
                when (purchaseResultInfo.returnCode) {
                    OrderStatusCode.ORDER_STATE_CANCEL -> {
                        // User cancel payment.
                        Log.e(TAG, "Cancel purchase")
                        Log.e(TAG, "Cancel status: " + purchaseResultInfo.returnCode)
                        errorPurchase(1, purchaseResultInfo.errMsg, valueCurrentSubs)

                        logEvent("iap_buy_cancel", valueOfferPlace, valueOfferSource)
                        Log.e("XUITA", "offerActivityResult: IAP_BUY_CANCEL: iap_buy_cancel, valueOfferPlace: $valueOfferPlace")
                    }
                    OrderStatusCode.ORDER_STATE_SUCCESS -> {
                        // Pay success.
                        successPurchase(valueCurrentSubs)
                        listener?.onSubscriptionPurchased()

                        logEvent("iap_buy_success", valueOfferPlace, valueOfferSource)
                        Log.e("XUITA", "offerActivityResult: IAP_BUY_SUCCESS: iap_buy_success, valueOfferPlace: $valueOfferPlace")
                    }
                    // An already-owned product is reported as an error, not as a success.
                    OrderStatusCode.ORDER_STATE_FAILED, OrderStatusCode.ORDER_PRODUCT_OWNED ->
                    {
                        Log.e(TAG, "FAILED or OWNER")
                        errorPurchase(6, purchaseResultInfo.errMsg, valueCurrentSubs)

                        logEvent("iap_buy_error", valueOfferPlace, valueOfferSource)
                        Log.e("XUITA", "offerActivityResult: IAP_BUY_ERROR: iap_buy_error, valueOfferPlace: $valueOfferPlace")
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Asks for currently owned subscriptions and calls the listener once per parsed entry,
     * according to isSubValid. An empty list gives one not-purchased call, a null list gives no
     * call, and a failure only logs.
     */
    override fun didUpdateSubscriptions() {
        Log.e(TAG, "didUpdateSubscriptions()")
        val ownedPurchasesReq = OwnedPurchasesReq()
        ownedPurchasesReq.priceType = IapClient.PriceType.IN_APP_SUBSCRIPTION

        Iap.getIapClient(weakMainActivity?.get())
            .obtainOwnedPurchases(ownedPurchasesReq)
            .addOnSuccessListener { ownedPurchasesResult ->
                Log.e(TAG, "Did update result: $ownedPurchasesResult")
                if (ownedPurchasesResult?.inAppPurchaseDataList != null) {
                    Log.e(TAG, "inAppPurchaseDataList.size = " + ownedPurchasesResult.inAppPurchaseDataList.size)
                    val rawDatas: List<String> = ownedPurchasesResult.inAppPurchaseDataList
                    if (rawDatas.size != 0) {
                        // With one valid and one expired entry, the listener gets purchased and
                        // then not-purchased, in list order.
                        for (rawData in rawDatas) {
                            try {
                                val inAppPurchaseData = com.huawei.hms.iap.entity.InAppPurchaseData(rawData)
                                val purchaseState = inAppPurchaseData.purchaseState
                                val isValidSub = inAppPurchaseData.isSubValid
                                Log.e(TAG, "PURCHASE STATE: $purchaseState")
                                Log.e(TAG, "IS SUB VALID: $isValidSub")
                                if (isValidSub) {
                                    listener?.onSubscriptionPurchased()
                                } else {
                                    listener?.onSubscriptionNotPurchased()
                                }
                            } catch (_ : JSONException) { }
                        }
                    } else {
                        listener?.onSubscriptionNotPurchased()
                    }
                }
            }.addOnFailureListener { e ->
                if (e is IapApiException) {
                    Log.e(TAG, "API Exception: ${e.localizedMessage}")
                } else {
                    Log.e(TAG, "Else: ${e.localizedMessage}")
                }
            }
    }

    /**
     * Reads the entry under "1month" and succeeds only when its "success" is true. A missing entry
     * or flag, or false, gives the failure path, and a failed cast is swallowed with no callback.
     */
    override fun subscriptionPurchaseDidComplete(purchaseData: Map<String, Any?>) {
        Log.e(TAG, "subscriptionPurchaseDidComplete(${purchaseData ?: "map is null"})")
        try {
            val purchaseObject = purchaseData?.get("1month")
            Log.e(TAG, "MAP: $purchaseData")
            @Suppress("UNCHECKED_CAST")
            val purchaseInfo: HashMap<String, Any>? = purchaseObject as HashMap<String, Any>?
            if (purchaseInfo != null && purchaseInfo["success"] as Boolean? == true) {
                Log.e(TAG, "subscriptionPurchase() : Success")
                onPayment?.successPayment()
                listener?.onSubscriptionPurchased()
            } else {
                Log.e(TAG, "subscriptionPurchase() : Failure")
                listener?.onSubscriptionNotPurchased()
                onPayment?.failurePayment()
            }
        } catch (_ : Exception) { }
    }

    /**
     * Sends {currentInApp: {"success": true}} to MockPurchaseManager.
     */
    private fun successPurchase(currentInApp: String) {
        val productDetails = hashMapOf<String, Any>("success" to true)
        val info = hashMapOf<String, Any>(currentInApp to productDetails)

        mMockPurchaseManager.handleSubscriptionPurchaseCompletion(info)    }

    /**
     * Sends {currentInApp: {"success": false, "error_id", "error_message"}} to
     * MockPurchaseManager.
     */
    private fun errorPurchase(errorId: Int, errorMessage: String, currentInApp: String) {
        val productDetails = hashMapOf<String, Any>("success" to false, "error_id" to errorId, "error_message" to errorMessage)
        val info = hashMapOf<String, Any>()
        onPayment?.successPayment()
        info[currentInApp] = productDetails

        mMockPurchaseManager.handleSubscriptionPurchaseCompletion(info)    }

    /**
     * Refreshes the activity and reruns both queries, but does not re-register the observer or
     * push the placeholder. initPurchaseManager must already have run, because the product-query
     * success path uses mMockPurchaseManager.
     */
    fun reInitPurchaseManager(activity: Activity) {
        weakMainActivity = WeakReference(activity)
        loadProducts(activity)
        checkTrial()
    }

    /**
     * Callbacks are invoked from IAP task listeners and from activity-result handling.
     */
    interface OnSubscriptionListener {
        fun onSubscriptionPurchased()
        fun onSubscriptionNotPurchased()
        fun isTrialActive(isTrial: Boolean)
    }

    interface OnPaymentListener {
        fun successPayment()
        fun failurePayment()
    }
}

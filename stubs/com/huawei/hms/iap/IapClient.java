package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;

/**
 * Stand-in for HMS IAP's client (the store's billing is not served): a store with nothing on sale
 * where no purchase can complete and the user owns none. Once a test has called
 * Iap.setPurchasesComplete(true), a purchase opens the store's payment page and its result is a
 * completed order.
 */
public final class IapClient {
    public static final class PriceType {
        public static final int IN_APP_SUBSCRIPTION = 2;

        private PriceType() {
        }
    }

    private static final String CANNOT_COMPLETE = "The purchase cannot be completed";
    /** The store's payment page, which the store app shows; nothing here handles it. */
    public static final String PAYMENT_PAGE = "com.huawei.hms.iap.PAYMENT_PAGE";

    IapClient() {
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        return Task.success(new ProductInfoResult(new ArrayList<>()));
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        if (Iap.purchasesComplete) {
            Intent paymentPage = new Intent(PAYMENT_PAGE).putExtra("productId", req.getProductId());
            return Task.success(new PurchaseIntentResult(new Status(OrderStatusCode.ORDER_STATE_SUCCESS, "", paymentPage)));
        }
        return Task.failure(new IapApiException(new Status(OrderStatusCode.ORDER_STATE_FAILED, CANNOT_COMPLETE)));
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        return Task.success(new OwnedPurchasesResult(new ArrayList<>()));
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchaseRecord(OwnedPurchasesReq req) {
        return Task.success(new OwnedPurchasesResult(new ArrayList<>()));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent intent) {
        return Iap.purchasesComplete ? new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_SUCCESS, "")
                : new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_FAILED, CANNOT_COMPLETE);
    }
}

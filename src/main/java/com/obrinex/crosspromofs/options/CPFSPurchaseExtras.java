/*
 * Copies purchase-flow streams and subjects out of a configuration map into typed fields that
 * callers reach through getters. The constructor turns the map into a stream of maps and passes it
 * to one private reader per key. Each reader looks up its key, checks the value's class and stores
 * it in a field. Any failure is wrapped and kept in `exception`, and the constructor rethrows it
 * once every reader has run. Because subjects taken from the map replace the defaults, the map's
 * supplier and the getter callers share the same instances, so pushing items into one side reaches
 * the other.
 */
package com.obrinex.crosspromofs.options;

import android.util.Pair;

import com.obrinex.adfactory.options.AdOption;
import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.sadmanager.utils.RxUtils;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CPFSPurchaseExtras extends AdOption {
    private static final transient String TAG = "eco-cpfs-options-extras";
    /**
     * These eight stream fields have no default, so each stays null, and its getter returns null,
     * when its key is absent from the map.
     */
    Observable<List<Map<String, Object>>> inAppsDidUpdate;
    Observable<List<Map<String, Object>>> subscriptionsDidUpdate;
    Observable<Map<String, Object>> inAppPurchaseDidComplete;
    Observable<Map<String, Object>> inAppRestoreDidComplete;
    Observable<Map<String, Object>> subscriptionPurchaseDidComplete;
    Observable<Map<String, Object>> subscriptionRestoreDidComplete;
    Observable<Map<String, Object>> restoreDidFailWithError;
    Observable<Map<String, Object>> didFailToUpdateInAppsAndSubscriptionsWithError;

    /**
     * Request subjects for purchase, restore and status. Each starts as a fresh subject that only
     * the caller can see, and it is replaced by the map's subject when the key is present.
     */
    private PublishSubject<Pair<String, String>> purchaseProduct = PublishSubject.create();
    private PublishSubject<String> restoreProduct = PublishSubject.create();
    private PublishSubject<String> updatePurchaseStatus = PublishSubject.create();
    /**
     * These three start as fresh subjects, so a getter never returns null for them even without a
     * key, but nothing emits on a default unless someone casts it back to a subject.
     */
    private Observable<JSONObject> updateStatusDidComplete = PublishSubject.create();
    private Observable<JSONObject> purchaseDidComplete = PublishSubject.create();
    private Observable<JSONObject> restoreDidCompete = PublishSubject.create();
    /**
     * A BehaviorSubject hands its latest item to each new subscriber, so a late subscriber still
     * receives the most recent product update.
     */
    private BehaviorSubject<JSONObject> updatePurchaseProduct = BehaviorSubject.create();

    private final String className = "CPFSPurchaseExtras";
    /**
     * Holds the most recent reader failure. Readers assign to it without checking it first, so
     * when several keys are malformed only the last failure in constructor order survives.
     */
    private transient EcoRuntimeException exception = null;

    public CPFSPurchaseExtras(Map<String, Object> item) {
        // Every reader below subscribes to this same stream separately.
        Observable<Map<String, Object>> extras = RxUtils.parseMapFromMap(item);
        // The call order only decides which failure ends up in `exception`; each reader writes a
        // different field.
        purchaseProduct(extras);
        restoreProduct(extras);
        updatePurchaseStatus(extras);
        updateStatusDidComplete(extras);
        purchaseDidComplete(extras);
        restoreDidCompete(extras);
        updatePurchaseProduct(extras);
        inappsDidUpdate(extras);
        subscriptionsDidUpdate(extras);
        inAppPurchaseDidComplete(extras);
        inAppRestoreDidComplete(extras);
        subscriptionsPurchaseDidComplete(extras);
        subscriptionRestoreDidComplete(extras);
        restoreFailedWithError(extras);
        didFailToUpdateInAppsAndSubscriptionsWithError(extras);
        // This check only sees errors reported before it runs, so it relies on `extras` emitting
        // synchronously during subscription. A malformed key makes construction fail with the
        // wrapped parsing exception as the cause.
        if (this.exception != null)
            throw new RuntimeException(this.exception);
    }

    /**
     * Reads "update_purchase_status". Every reader follows the same chain: filter by key, look up
     * the value, cast it, store it, and wrap any error. A null value fails in RxJava's map, and a
     * value of the wrong class fails in cast. Both become an EcoParametersParsingException that
     * the error callback stores.
     */
    private void updatePurchaseStatus(Observable<Map<String, Object>> extras) {
        // When the key is absent nothing is emitted, the stream simply completes, and the field
        // keeps its default.
        extras.filter(it -> it.containsKey("update_purchase_status"))
                .map(it -> it.get("update_purchase_status"))
                .cast(PublishSubject.class)
                .map(updatePurchaseStatus -> {
                    // The cast checks only the raw class, so a subject carrying some other item
                    // type is accepted here and fails only once its items are used as Strings.
                    this.updatePurchaseStatus = updatePurchaseStatus;
                    return updatePurchaseStatus;
                })
                .onErrorResumeNext(throwable -> Observable.error(new EcoParametersParsingException("locale", className, throwable)))
                .subscribe(sub -> {
                }, throwable -> this.exception = (EcoRuntimeException) throwable);
    }

    /**
     * Reads "restore_product". The caller pushes product identifiers as Strings into whichever
     * subject ends up in the field.
     */
    private void restoreProduct(Observable<Map<String, Object>> extras) {
        extras.filter(it -> it.containsKey("restore_product"))
                .map(it -> it.get("restore_product"))
                .cast(PublishSubject.class)
                .map(restoreProduct -> {
                    this.restoreProduct = restoreProduct;
                    return restoreProduct;
                })
                .onErrorResumeNext(throwable -> Observable.error(new EcoParametersParsingException("locale", className, throwable)))
                .subscribe(sub -> {
                }, throwable -> this.exception = (EcoRuntimeException) throwable);
    }

    /**
     * Reads "purchase_product". Items are Pairs of two Strings, and the cast cannot verify that.
     */
    private void purchaseProduct(Observable<Map<String, Object>> extras) {
        extras.filter(it -> it.containsKey("purchase_product"))
                .map(it -> it.get("purchase_product"))
                .cast(PublishSubject.class)
                .map(purchaseProduct -> {
                    this.purchaseProduct = purchaseProduct;
                    return purchaseProduct;
                })
                .onErrorResumeNext(throwable -> Observable.error(new EcoParametersParsingException("locale", className, throwable)))
                .subscribe(sub -> {
                }, throwable -> this.exception = (EcoRuntimeException) throwable);
    }

    /**
     * Reads "update_purchase_product". It needs a BehaviorSubject specifically, so a
     * PublishSubject stored under this key fails the cast and aborts construction.
     */
    private void updatePurchaseProduct(Observable<Map<String, Object>> extras) {
        extras.filter(it -> it.containsKey("update_purchase_product"))
                .map(it -> it.get("update_purchase_product"))
                .cast(BehaviorSubject.class)
                .map(updatePurchaseProduct -> {
                    this.updatePurchaseProduct = updatePurchaseProduct;
                    return updatePurchaseProduct;
                })
                .onErrorResumeNext(throwable -> Observable.error(new EcoParametersParsingException("locale", className, throwable)))
                .subscribe(sub -> {
                }, throwable -> this.exception = (EcoRuntimeException) throwable);
    }

    /**
     * Reads "restore_did_complete". Casting to Observable accepts any Observable, including
     * subjects.
     */
    private void restoreDidCompete(Observable<Map<String, Object>> extras) {
        extras.filter(it -> it.containsKey("restore_did_complete"))
                .map(it -> it.get("restore_did_complete"))
                .cast(Observable.class)
                .map(restoreDidCompete -> {
                    this.restoreDidCompete = restoreDidCompete;
                    return restoreDidCompete;
                })
                .onErrorResumeNext(throwable -> Observable.error(new EcoParametersParsingException("locale", className, throwable)))
                .subscribe(sub -> {
                }, throwable -> this.exception = (EcoRuntimeException) throwable);
    }

    /**
     * Reads "purchase_did_complete" into the completion stream that starts as an unused subject.
     */
    private void purchaseDidComplete(Observable<Map<String, Object>> extras) {
        extras.filter(it -> it.containsKey("purchase_did_complete"))
                .map(it -> it.get("purchase_did_complete"))
                .cast(Observable.class)
                .map(purchaseDidComplete -> {
                    this.purchaseDidComplete = purchaseDidComplete;
                    return purchaseDidComplete;
                })
                .onErrorResumeNext(throwable -> Observable.error(new EcoParametersParsingException("locale", className, throwable)))
                .subscribe(sub -> {
                }, throwable -> this.exception = (EcoRuntimeException) throwable);
    }

    /**
     * Reads "update_status_did_complete".
     */
    private void updateStatusDidComplete(Observable<Map<String, Object>> extras) {
        extras.filter(it -> it.containsKey("update_status_did_complete"))
                .map(it -> it.get("update_status_did_complete"))
                .cast(Observable.class)
                .map(updateStatusDidComplete -> {
                    this.updateStatusDidComplete = updateStatusDidComplete;
                    return updateStatusDidComplete;
                })
                .onErrorResumeNext(throwable -> Observable.error(new EcoParametersParsingException("locale", className, throwable)))
                .subscribe(sub -> {
                }, throwable -> this.exception = (EcoRuntimeException) throwable);
    }

    /**
     * The key is spelled exactly as the field name. Unlike the snake_case keys above, it uses
     * camelCase.
     */
    private void didFailToUpdateInAppsAndSubscriptionsWithError(Observable<Map<String, Object>> extras) {
        extras.filter(it -> it.containsKey("didFailToUpdateInAppsAndSubscriptionsWithError"))
                .map(it -> it.get("didFailToUpdateInAppsAndSubscriptionsWithError"))
                .cast(Observable.class)
                .map(failToUpdateInAppsAndSubscriptionsWithError -> {
                    this.didFailToUpdateInAppsAndSubscriptionsWithError = failToUpdateInAppsAndSubscriptionsWithError;
                    return failToUpdateInAppsAndSubscriptionsWithError;
                })
                .onErrorResumeNext(throwable -> Observable.error(new EcoParametersParsingException("locale", className, throwable)))
                .subscribe(sub -> {
                }, throwable -> this.exception = (EcoRuntimeException) throwable);
    }

    /**
     * The key "restoreFailedWithError" fills the field restoreDidFailWithError, so the key and the
     * field name differ.
     */
    private void restoreFailedWithError(Observable<Map<String, Object>> extras) {
        extras.filter(it -> it.containsKey("restoreFailedWithError"))
                .map(it -> it.get("restoreFailedWithError"))
                .cast(Observable.class)
                .map(restoreFailedWithError -> {
                    this.restoreDidFailWithError = restoreFailedWithError;
                    return restoreFailedWithError;
                })
                .onErrorResumeNext(throwable -> Observable.error(new EcoParametersParsingException("locale", className, throwable)))
                .subscribe(sub -> {
                }, throwable -> this.exception = (EcoRuntimeException) throwable);
    }

    /**
     * Reads "subscriptionRestoreDidComplete". The field stays null if the key is absent.
     */
    private void subscriptionRestoreDidComplete(Observable<Map<String, Object>> extras) {
        extras.filter(it -> it.containsKey("subscriptionRestoreDidComplete"))
                .map(it -> it.get("subscriptionRestoreDidComplete"))
                .cast(Observable.class)
                .map(subscriptionRestoreDidComplete -> {
                    this.subscriptionRestoreDidComplete = subscriptionRestoreDidComplete;
                    return subscriptionRestoreDidComplete;
                })
                .onErrorResumeNext(throwable -> Observable.error(new EcoParametersParsingException("locale", className, throwable)))
                .subscribe(sub -> {
                }, throwable -> this.exception = (EcoRuntimeException) throwable);
    }

    /**
     * The key "subscriptionPurchaseDidComplete" is singular, although the method name uses the
     * plural.
     */
    private void subscriptionsPurchaseDidComplete(Observable<Map<String, Object>> extras) {
        extras.filter(it -> it.containsKey("subscriptionPurchaseDidComplete"))
                .map(it -> it.get("subscriptionPurchaseDidComplete"))
                .cast(Observable.class)
                .map(subscriptionPurchaseDidComplete -> {
                    this.subscriptionPurchaseDidComplete = subscriptionPurchaseDidComplete;
                    return subscriptionPurchaseDidComplete;
                })
                .onErrorResumeNext(throwable -> Observable.error(new EcoParametersParsingException("locale", className, throwable)))
                .subscribe(sub -> {
                }, throwable -> this.exception = (EcoRuntimeException) throwable);
    }

    /**
     * Reads "inAppRestoreDidComplete".
     */
    private void inAppRestoreDidComplete(Observable<Map<String, Object>> extras) {
        extras.filter(it -> it.containsKey("inAppRestoreDidComplete"))
                .map(it -> it.get("inAppRestoreDidComplete"))
                .cast(Observable.class)
                .map(inAppRestoreDidComplete -> {
                    this.inAppRestoreDidComplete = inAppRestoreDidComplete;
                    return inAppRestoreDidComplete;
                })
                .onErrorResumeNext(throwable -> Observable.error(new EcoParametersParsingException("locale", className, throwable)))
                .subscribe(sub -> {
                }, throwable -> this.exception = (EcoRuntimeException) throwable);
    }

    /**
     * Reads "inAppPurchaseDidComplete".
     */
    private void inAppPurchaseDidComplete(Observable<Map<String, Object>> extras) {
        extras.filter(it -> it.containsKey("inAppPurchaseDidComplete"))
                .map(it -> it.get("inAppPurchaseDidComplete"))
                .cast(Observable.class)
                .map(inAppPurchaseDidComplete -> {
                    this.inAppPurchaseDidComplete = inAppPurchaseDidComplete;
                    return inAppPurchaseDidComplete;
                })
                .onErrorResumeNext(throwable -> Observable.error(new EcoParametersParsingException("locale", className, throwable)))
                .subscribe(sub -> {
                }, throwable -> this.exception = (EcoRuntimeException) throwable);
    }

    /**
     * Reads "subscriptionsDidUpdate". Items are expected to be lists of maps, one per
     * subscription, and only the Observable class is checked here.
     */
    private void subscriptionsDidUpdate(Observable<Map<String, Object>> extras) {
        extras.filter(it -> it.containsKey("subscriptionsDidUpdate"))
                .map(it -> it.get("subscriptionsDidUpdate"))
                .cast(Observable.class)
                .map(subscriptionsDidUpdate -> {
                    this.subscriptionsDidUpdate = subscriptionsDidUpdate;
                    return subscriptionsDidUpdate;
                })
                .onErrorResumeNext(throwable -> Observable.error(new EcoParametersParsingException("locale", className, throwable)))
                .subscribe(sub -> {
                }, throwable -> this.exception = (EcoRuntimeException) throwable);
    }

    /**
     * The key is "inAppDidUpdate" in the singular, while the field is inAppsDidUpdate. A map that
     * uses the plural spelling leaves the field null.
     */
    private void inappsDidUpdate(Observable<Map<String, Object>> extras) {
        extras.filter(it -> it.containsKey("inAppDidUpdate"))
                .map(it -> it.get("inAppDidUpdate"))
                .cast(Observable.class)
                .map(inAppsDidUpdate -> {
                    this.inAppsDidUpdate = inAppsDidUpdate;
                    return inAppsDidUpdate;
                })
                .onErrorResumeNext(throwable -> Observable.error(new EcoParametersParsingException("locale", className, throwable)))
                .subscribe(sub -> {
                }, throwable -> this.exception = (EcoRuntimeException) throwable);
    }

    /**
     * May return null; see the note on the eight stream fields.
     */
    public Observable<List<Map<String, Object>>> getInAppsDidUpdate() {
        return inAppsDidUpdate;
    }

    public Observable<List<Map<String, Object>>> getSubscriptionsDidUpdate() {
        return subscriptionsDidUpdate;
    }

    public Observable<Map<String, Object>> getInAppPurchaseDidComplete() {
        return inAppPurchaseDidComplete;
    }

    public Observable<Map<String, Object>> getInAppRestoreDidComplete() {
        return inAppRestoreDidComplete;
    }

    public Observable<Map<String, Object>> getSubscriptionPurchaseDidComplete() {
        return subscriptionPurchaseDidComplete;
    }

    public Observable<Map<String, Object>> getSubscriptionRestoreDidComplete() {
        return subscriptionRestoreDidComplete;
    }

    public Observable<Map<String, Object>> getRestoreDidFailWithError() {
        return restoreDidFailWithError;
    }

    public Observable<Map<String, Object>> getDidFailToUpdateInAppsAndSubscriptionsWithError() {
        return didFailToUpdateInAppsAndSubscriptionsWithError;
    }

    /**
     * Returns the shared subject itself, so calling onNext on it delivers the request to whoever
     * supplied that subject in the map.
     */
    public PublishSubject<Pair<String, String>> getPurchaseProduct() {
        return purchaseProduct;
    }

    public PublishSubject<String> getRestoreProduct() {
        return restoreProduct;
    }

    public PublishSubject<String> getUpdatePurchaseStatus() {
        return updatePurchaseStatus;
    }

    public Observable<JSONObject> getUpdateStatusDidComplete() {
        return updateStatusDidComplete;
    }

    public Observable<JSONObject> getPurchaseDidComplete() {
        return purchaseDidComplete;
    }

    public Observable<JSONObject> getRestoreDidCompete() {
        return restoreDidCompete;
    }

    /**
     * Subscribers first receive the latest stored item, if any, and then later ones.
     */
    public BehaviorSubject<JSONObject> getUpdatePurchaseProduct() {
        return updatePurchaseProduct;
    }
}

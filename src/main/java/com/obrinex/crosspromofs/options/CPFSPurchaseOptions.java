/*
 * Reads the "subscriptions" and "inapps" product lists from a configuration map into two fields.
 * The constructor runs one reader per key over a stream built from the map and rethrows any stored
 * failure. A missing key yields an empty list, and a null value or a non-list value aborts
 * construction. The setters can replace either list later.
 */
package com.obrinex.crosspromofs.options;

import com.obrinex.adfactory.options.AdOption;
import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.sadmanager.utils.RxUtils;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CPFSPurchaseOptions extends AdOption {
    private static final transient String TAG = "eco-cpfs-options-purchase";

    /**
     * Each list element is expected to be a map describing one product. The cast checks only that
     * the value is a List.
     */
    List<Map<String, Object>> subscriptions;

    public void setSubscriptions(List<Map<String, Object>> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public void setInapps(List<Map<String, Object>> inapps) {
        this.inapps = inapps;
    }

    List<Map<String, Object>> inapps;

    public List<Map<String, Object>> getSubscriptions() {
        return subscriptions;
    }

    public List<Map<String, Object>> getInapps() {
        return inapps;
    }

    private final String className = "CPFSPurchaseOptions";
    /**
     * Subscriptions are read before inapps, so if both fail, the inapps error is the one kept and
     * thrown.
     */
    private transient EcoRuntimeException exception = null;

    public CPFSPurchaseOptions(Map<String, Object> item) {

        Observable<Map<String, Object>> options = RxUtils.parseMapFromMap(item);
        subscriptions(options);
        inApps(options);
        // As in the extras class, this relies on the readers finishing synchronously before the
        // check runs.
        if (this.exception != null)
            throw new RuntimeException(this.exception);
    }

    /**
     * defaultIfEmpty turns a missing key into a fresh empty list, so a completed read always
     * assigns a non-null list.
     */
    private void inApps(Observable<Map<String, Object>> options) {
        options.filter(it -> it.containsKey("inapps"))
                .map(it -> it.get("inapps"))
                .cast(List.class)
                .defaultIfEmpty(new ArrayList<>())
                .map(st -> {
                    this.inapps = st;
                    return st;
                })
                .onErrorResumeNext(throwable -> Observable.error(new EcoParametersParsingException("inapps", className, throwable)))
                .subscribe(k -> Logger.d(TAG, String.format("inapps: %s", k.toString())), throwable -> this.exception = (EcoRuntimeException) throwable);
    }

    /**
     * Same chain as inApps, but failures are labelled "subscriptions", and each assigned list is
     * logged at debug level.
     */
    private void subscriptions(Observable<Map<String, Object>> options) {

        options.filter(it -> it.containsKey("subscriptions"))
                .map(it -> it.get("subscriptions"))
                .cast(List.class)
                .defaultIfEmpty(new ArrayList<>())
                .map(st -> {
                    this.subscriptions = st;
                    return st;
                })
                .onErrorResumeNext(throwable -> Observable.error(new EcoParametersParsingException("subscriptions", className, throwable)))
                .subscribe(k -> Logger.d(TAG, String.format("subscriptions: %s", k.toString())), throwable -> this.exception = (EcoRuntimeException) throwable);
    }
}

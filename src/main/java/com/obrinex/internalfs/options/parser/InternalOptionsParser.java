/*
 * Extracts the nested ad_options map from the parameters, builds an InternalAdOptions from it and
 * stores the result on the cluster, reporting any failure through the base parser's exception
 * setter.
 */
package com.obrinex.internalfs.options.parser;

import android.app.Activity;

import com.obrinex.adfactory.options.AdOptionsCluster;
import com.obrinex.adfactory.options.parser.AdOptionsParser;
import com.obrinex.internalfs.options.InternalAdOptions;
import com.obrinex.internalfs.options.InternalOptionsCluster;
import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class InternalOptionsParser extends AdOptionsParser {
    private final String className;
    private static final String TAG = "eco-internal-parser";

    public InternalOptionsParser(Activity activity) {
        super(activity);
        className = "InternalOptionsParser";
    }

    /**
     * The cluster is cast unconditionally, so any other cluster type throws ClassCastException
     * here, outside the reactive chain.
     */
    @Override
    protected void parse(AdOptionsCluster cluster, Observable<Map<String, Object>> paramsObservable) {
        adOptions((InternalOptionsCluster) cluster, paramsObservable);
    }

    @SuppressWarnings("unchecked")
    private void adOptions(InternalOptionsCluster cluster, Observable<Map<String, Object>> paramsObservable) {
        // A missing ad_options key still yields an empty map, which then fails inside
        // InternalAdOptions because banner_id is absent. That failure, like a non-map value, is
        // wrapped as an ad_options parsing error, and the cluster is left unset.
        paramsObservable
                .filter(map -> map.containsKey("ad_options"))
                .map(map -> (Map<String, Object>) map.get("ad_options"))
                .defaultIfEmpty(new HashMap<>())
                .map(map -> new InternalAdOptions(map))
                .doOnNext(options -> cluster.setInternalAdOptions(options))
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("ad_options", className, e)))
                .subscribe(options -> Logger.d(TAG, String.format("set adoptions")), e -> setException((EcoRuntimeException) e));
    }
}

package com.obrinex.framework;

import com.obrinex.rxbase.Wrapper;

import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * Stand-in for the ad SDK's Framework (the SDK is not served): hands the app's JSON and its
 * integration classes on to the SDK's own Wrapper.init.
 */
public final class Framework extends Wrapper {
    private Framework() {
    }

    public static void init(String appJson, Class<? extends Wrapper>[] integrationClasses) {
        Wrapper.init(appJson, new LinkedHashSet<>(Arrays.asList(integrationClasses)));
    }
}

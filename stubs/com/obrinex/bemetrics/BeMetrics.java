package com.obrinex.bemetrics;

import com.obrinex.rxbase.Wrapper;

/**
 * Stand-in for the ad SDK's BeMetrics analytics (the SDK is not served): an integration class that
 * Framework.init instantiates; it does nothing here.
 */
public class BeMetrics extends Wrapper {
}

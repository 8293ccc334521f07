package com.obrinex.amplitude;

import com.obrinex.rxbase.Wrapper;

/**
 * Stand-in for the ad SDK's Amplitude analytics adapter (the SDK is not served): an integration class that
 * Framework.init instantiates; it does nothing here.
 */
public class AmplitudeAdapter extends Wrapper {
}

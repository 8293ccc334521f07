package com.obrinex.appgalleryupdatehandler;

import com.obrinex.rxbase.Wrapper;

/**
 * Stand-in for the ad SDK's AppGallery update handler (the SDK is not served): an integration class that
 * Framework.init instantiates; it does nothing here.
 */
public class AppGalleryUpdateManager extends Wrapper {
}

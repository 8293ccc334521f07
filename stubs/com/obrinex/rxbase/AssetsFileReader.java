package com.obrinex.rxbase;

/**
 * Stand-in for the ad SDK's asset reader (the SDK is not served): the app ships no SDK assets, so
 * there is nothing to read.
 */
final class AssetsFileReader {
    private AssetsFileReader() {
    }

    static void init() {
    }
}

package com.obrinex.sadmanager.support;

/**
 * Stand-in for the ad SDK's ad status (the SDK is not served): ads off, or all ads on.
 */
public enum SAdManagerStatus {
    Nothing,
    AllElemets
}

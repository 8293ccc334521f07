package com.obrinex.analytics;

/**
 * Stand-in for the ad SDK's analytics entry point (the SDK is not served).
 */
public final class Analytic {
    private static final LoggerApi loggerApi = new LoggerApi();

    private Analytic() {
    }

    public static LoggerApi getLoggerApi() {
        return loggerApi;
    }
}

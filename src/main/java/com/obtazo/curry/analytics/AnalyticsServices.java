/*
 * Creates one shared AmplitudeAnalyticsService on the first call; the method is synchronized, so
 * concurrent first callers get the same instance.
 */
package com.obtazo.curry.analytics;

public class AnalyticsServices {
    private static IAnalyticsService analyticsService;

    public static synchronized IAnalyticsService getInstance() {
        if (analyticsService == null) {
            analyticsService = new AmplitudeAnalyticsService();
        }

        return analyticsService;
    }
}

/*
 * Reports both features as locked exactly when the build type is release, compared
 * case-insensitively.
 */
package com.obtazo.curry;

public class FeatureLock {

    public static boolean isLockRewardAds() {
        return BuildConfig.BUILD_TYPE.equalsIgnoreCase("release");
    }

    public static boolean isLockPointCenter() {
        return BuildConfig.BUILD_TYPE.equalsIgnoreCase("release");
    }

}

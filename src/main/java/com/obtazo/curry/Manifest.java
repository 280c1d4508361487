package com.obtazo.curry;

/**
 * Simulation of android manifest as constants, useful when used in annotations.
 * 
 */
public final class Manifest {

    /**
     * Lower-case nested class name mirrors android.Manifest.permission, so these constants read
     * the same way in annotations.
     */
    public static final class permission {
        public static final String INTERNAL_PERMISSION = "com.obtazo.curry.android.INTERNAL_PERMISSION";
        public static final String C2D_MESSAGE = "com.obtazo.curry.permission.C2D_MESSAGE";
    }
}

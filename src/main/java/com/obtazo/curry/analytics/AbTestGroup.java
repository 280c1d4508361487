package com.obtazo.curry.analytics;

public enum AbTestGroup {
    A, B, C, D, E;
    /**
     * The same install id always lands in the same group. A null id throws.
     */
    public static AbTestGroup getInstance(String installId) {
        // take the remainder first so Integer.MIN_VALUE cannot yield a negative index
        return values()[Math.abs(installId.hashCode() % values().length)];
    }
}

/*
 * Reads the current fling speed directly from a Scroller.
 */
package com.obtazo.curry.staggerd;

import android.widget.Scroller;

class ScrollerCompatIcs {

    public static float getCurrVelocity(Scroller scroller) {
        return scroller.getCurrVelocity();
    }
}

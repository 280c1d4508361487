package com.obtazo.curry.util.animation;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Alpha fades on a view's animator. The returned animator runs on the next frame even without
 * start(), and a listener set on it replaces the default one.
 */
public class CurryAnimationUtil {
    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();

    /**
     * Makes the view VISIBLE at once and fades it to full opacity. The listener is cleared, so a
     * fade-out still in flight cannot hide the view again when it ends.
     */
    public static ViewPropertyAnimatorCompat fadeIn(View view) {
        view.setVisibility(View.VISIBLE);
        return ViewCompat.animate(view).alpha(1f)
                .setInterpolator(INTERPOLATOR).withLayer()
                .setListener(null);
    }

    /**
     * Fades the view to transparent and then makes it GONE, so it no longer takes touches.
     */
    public static ViewPropertyAnimatorCompat fadeOut(View view) {
        return ViewCompat.animate(view).alpha(0f)
                .setInterpolator(INTERPOLATOR).withLayer()
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(View view) {
                        view.setVisibility(View.GONE);
                    }
                });
    }
}

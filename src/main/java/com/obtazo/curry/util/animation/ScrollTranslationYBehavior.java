/*
 * Slides any view down by a configured distance when content scrolls down or a dependent
 * AppBarLayout moves up, and slides it back to its resting place on the opposite motion. Nested
 * vertical scrolls and app bar position changes both feed the same animateOut and animateIn
 * helpers, and isAnimatingOut prevents a second slide-out while one is running. The distance is
 * read once from layout attributes in the constructor.
 */
package com.obtazo.curry.util.animation;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.obtazo.curry.R;

/**
 * Slides the view down by a configured offset on scrolling down and back on scrolling up.
 */
public class ScrollTranslationYBehavior extends CoordinatorLayout.Behavior<View> {
    private boolean isAnimatingOut = false;
    private float dependentViewPreviousY;
    /**
     * Static, so every instance shares one interpolator for both slide directions.
     */
    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();

    /**
     * Slide-out distance in pixels; positive values move the view down.
     */
    private int dimensionPixelOffset;

    public ScrollTranslationYBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TranslationBehavior);
        // Index 0 is the first attribute of the TranslationBehavior styleable; 100 px is used when
        // it is not set.
        dimensionPixelOffset = a.getDimensionPixelOffset(0, 100);
        // Recycling returns the TypedArray to the framework pool, so it must not be read
        // afterwards.
        a.recycle();

    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent,
                                   View child, View dependency) {
        return super.layoutDependsOn(parent, child, dependency) ||
                dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent,
                                          final View child, View dependency) {
        if (dependency instanceof AppBarLayout) {
            // An app bar moving from Y 0 to -56 gives -56, which slides the view out.
            final float offset = dependency.getY() - dependentViewPreviousY;
            if (offset < 0 && !isAnimatingOut && child.getVisibility() == View.VISIBLE) {
                animateOut(child);
            } else if (offset > 0 && child.getVisibility() != View.VISIBLE) {
                animateIn(child);
            }
            dependentViewPreviousY = dependency.getY();

            return true;
        } else {
            return super.onDependentViewChanged(parent, child, dependency);
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        // Unlike the button variant, no tag can switch this off.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        if (dyConsumed > 0 && !isAnimatingOut && child.getVisibility() == View.VISIBLE) {
            animateOut(child);
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            animateIn(child);
        }
    }

    private void animateOut(View view) {
        ViewCompat.animate(view).translationY(dimensionPixelOffset).
                setInterpolator(INTERPOLATOR).withLayer().
                setListener(new ViewPropertyAnimatorListener() {
                    public void onAnimationStart(View view) {
                        isAnimatingOut = true;
                    }

                    public void onAnimationCancel(View view) {
                        isAnimatingOut = false;
                    }

                    public void onAnimationEnd(View view) {
                        isAnimatingOut = false;
                        // Hiding after the slide makes the not-VISIBLE checks in both show paths
                        // pass later.
                        view.setVisibility(View.GONE);
                    }
                }).start();
    }

    private void animateIn(View view) {
        // Made visible before sliding back, since the slide-out left it GONE.
        view.setVisibility(View.VISIBLE);
        ViewCompat.animate(view).translationY(0)
                .setInterpolator(INTERPOLATOR).withLayer()
                .setListener(null)
                .start();
    }
}

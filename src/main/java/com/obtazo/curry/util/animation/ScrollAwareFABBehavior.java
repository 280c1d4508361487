/*
 * Hides a floating action button with a fade when content scrolls down or a dependent AppBarLayout
 * moves up, and shows it again on the opposite motion. Nested vertical scrolls and app bar
 * position changes both call the same animateOut and animateIn helpers. A Boolean tag of false on
 * the button turns off both inputs.
 */
package com.obtazo.curry.util.animation;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.util.AttributeSet;
import android.view.View;

/**
 * Fades the floating action button out on scrolling down and back in on scrolling up.
 * A Boolean view tag of {@code false} on the button disables the behavior.
 */
public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
    public ScrollAwareFABBehavior() {
        super();
    }

    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super();
    }

    /**
     * True from the start of a fade-out until it ends or is cancelled; both scroll paths check it
     * before animating out.
     */
    private boolean isAnimatingOut = false;

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent,
                                   FloatingActionButton child, View dependency) {
        // A null tag leaves the result unchanged, and a tag of false forces false, so the button
        // stops following the app bar; a non-Boolean tag would throw ClassCastException.
        Boolean shouldShow = (Boolean) child.getTag();

        boolean result = super.layoutDependsOn(parent, child, dependency) || dependency instanceof AppBarLayout;
        if (shouldShow != null) {
            result = shouldShow && result;
        }

        return result;
    }

    /**
     * The app bar's Y at the last change, used to get the direction of the next move; starts at 0.
     */
    private float dependentViewPreviousY;

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent,
                                          final FloatingActionButton child, View dependency) {
        if (dependency instanceof AppBarLayout) {
            // A negative offset means the app bar moved up, e.g. from Y 0 to -40 gives -40 and
            // hides the button.
            final float offset = dependency.getY() - dependentViewPreviousY;
            if (offset < 0 && !isAnimatingOut && child.getVisibility() == View.VISIBLE) {
                animateOut(child);
            } else if (offset > 0 && child.getVisibility() != View.VISIBLE) {
                animateIn(child);
            }
            // Stored after the checks, so the next call compares against this position.
            dependentViewPreviousY = dependency.getY();

            return true;
        } else {
            return super.onDependentViewChanged(parent, child, dependency);
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        Boolean shouldShow = (Boolean) child.getTag();

        // Vertical nested scrolls are always accepted unless the tag is false.
        boolean result = nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
        if (shouldShow != null) {
            result = shouldShow && result;
        }
        return result;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // A positive dyConsumed means content scrolled down; the visibility check and the flag
        // stop repeated fade-outs on consecutive scroll events.
        if (dyConsumed > 0 && !isAnimatingOut && child.getVisibility() == View.VISIBLE) {
            animateOut(child);
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            animateIn(child);
        }
    }

    private void animateOut(FloatingActionButton button) {
        CurryAnimationUtil.fadeOut(button)
                .setListener(new ViewPropertyAnimatorListener() {
                    public void onAnimationStart(View view) {
                        isAnimatingOut = true;
                    }

                    public void onAnimationCancel(View view) {
                        isAnimatingOut = false;
                    }

                    public void onAnimationEnd(View view) {
                        isAnimatingOut = false;
                        // Setting GONE after the fade lets both show checks, which test for not
                        // VISIBLE, pass later.
                        view.setVisibility(View.GONE);
                    }
                }).start();
    }

    private void animateIn(FloatingActionButton button) {
        CurryAnimationUtil.fadeIn(button)
                .start();
    }
}

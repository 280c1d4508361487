/*
 * Image view that plays a pop-in, hold and fade-out effect using the NineOldAndroids animator
 * library.
 */
package com.obtazo.curry.forum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class LikeAnimationImageView extends ImageView {

    public LikeAnimationImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeAnimationImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LikeAnimationImageView(Context context) {
        super(context, null);
    }

    /**
     * All four animators start together. Scale grows from 0.25 to 1 and alpha rises from 0 to 1
     * over 250 ms. After a 1000 ms start delay, alpha falls back to 0 over 250 ms, so the effect
     * ends at 1250 ms.
     */
    public void playLikeAnimation() {
        AnimatorSet likedAnimatorSet = new AnimatorSet();
        // The view is made visible before the animators run. Afterwards it stays visible, but with
        // alpha 0.
        this.setVisibility(View.VISIBLE);
        ObjectAnimator scaleXObjectAnimator = ObjectAnimator.ofFloat(this, "scaleX", 0.25f, 1.0f);
        scaleXObjectAnimator.setDuration(250);
        ObjectAnimator scaleYObjectAnimator = ObjectAnimator.ofFloat(this, "scaleY", 0.25f, 1f);
        scaleYObjectAnimator.setDuration(250);
        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f);
        fadeInAnimator.setDuration(250);
        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
        fadeOutAnimator.setDuration(250);
        fadeOutAnimator.setStartDelay(1000);
        likedAnimatorSet.playTogether(scaleXObjectAnimator,
                scaleYObjectAnimator,
                fadeInAnimator,
                fadeOutAnimator);
        likedAnimatorSet.start();
    }
}

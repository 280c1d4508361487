package com.obtazo.curry.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.obtazo.curry.R;
import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * After the first hide(), show() never displays it again. Showing is delayed by MIN_DELAY and,
 * once visible, it stays at least MIN_SHOW_TIME.
 */
public class OneTimeLoadingProgressBar extends ProgressWheel {
    /**
     * -1 means the bar is not currently displayed.
     */
    private long mStartTime = -1;
    private boolean mPostedHide = false;
    private boolean mPostedShow = false;
    private boolean mDismissed = false;
    private static final int MIN_SHOW_TIME = 500;
    private static final int MIN_DELAY = 500;
    private View contentView;
    private boolean hasEverDismissed;

    public static OneTimeLoadingProgressBar createForContentView(View contentView) {
        // The content view's parent must be a RelativeLayout or FrameLayout; any other parent
        // throws.
        return createForContentViewInLayout(contentView, (View) contentView.getParent());
    }

    public static OneTimeLoadingProgressBar createForContentViewInLayout(View contentView, RelativeLayout  layoutView) {
        return createForContentViewInLayout(contentView, (View) layoutView);
    }

    public static OneTimeLoadingProgressBar createForContentViewInLayout(View contentView, FrameLayout  layoutView) {
        return createForContentViewInLayout(contentView, (View) layoutView);
    }

    private static OneTimeLoadingProgressBar createForContentViewInLayout(View contentView, View layoutView) {
        // Inflated without a parent, then added to the layout below with square, centred params of
        // progress_bar_side.
        OneTimeLoadingProgressBar progressBar = (OneTimeLoadingProgressBar) LayoutInflater.from(contentView.getContext()).inflate(R.layout.view_one_time_loading_progress_bar, null);
        progressBar.setContentView(contentView);
        progressBar.setVisibility(View.GONE);
        int progressBarSide = (int) contentView.getContext().getResources().getDimension(R.dimen.progress_bar_side);
        if (layoutView instanceof RelativeLayout) {
            RelativeLayout layout = (RelativeLayout) layoutView;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(progressBarSide, progressBarSide);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.addView(progressBar, layoutParams);
        } else if (layoutView instanceof FrameLayout) {
            FrameLayout layout = (FrameLayout) layoutView;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(progressBarSide, progressBarSide);
            layoutParams.gravity = Gravity.CENTER;
            layout.addView(progressBar, layoutParams);
        } else {
            throw new IllegalArgumentException("progress bar can only be added to a RelativeLayout or FrameLayout");
        }

        return progressBar;
    }

    private void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public OneTimeLoadingProgressBar(Context context) {
        this(context, null);
    }

    public OneTimeLoadingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks();
    }

    /**
     * Remove pending callbacks when the view detaches from the window in order not to leak
     * any callbacks
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks();
    }

    private void removeCallbacks() {
        removeCallbacks(mDelayedHide);
        removeCallbacks(mDelayedShow);
    }

    /**
     * Hide the progress bar. The progress bar will not be hidden until it has been displayed
     * for at least {@link #MIN_SHOW_TIME} milliseconds. If this method is called immediately
     * after {@link #show()} the hidding operation will be put on a delay until the progress bar
     * has been displayed for enough time.
     *
     * @see #show()
     */
    public void hide() {
        mDismissed = true;
        // Never reset, which is what makes later show() calls skip the delayed display.
        hasEverDismissed = true;
        removeCallbacks(mDelayedShow);
        // Example: displayed at t=0 and hidden at t=200 ms, so the hide is posted 300 ms later.
        long diff = System.currentTimeMillis() - mStartTime;
        if (diff >= MIN_SHOW_TIME || mStartTime == -1) {
            // The progress bar has been shown long enough OR was not shown yet.
            // If it wasn't shown yet, it will just never be shown.
            hideLoading();
        } else {
            // The progress bar is shown, but not long enough, so
            // put a delayed message in to hide it when its been
            // shown long enough.
            if (!mPostedHide) {
                postDelayed(mDelayedHide, MIN_SHOW_TIME - diff);
                mPostedHide = true;
            }
        }
    }

    /**
     * Show the progress bar. The progress bar will only be displayed after {@link #MIN_DELAY}
     * milliseconds. If {@link #hide()} is called within {@link #MIN_DELAY} milliseconds of {@link #show()}
     * has been called, the progress bar will not be displayed at all. If it is shown, it will
     * be displayed for at least {@link #MIN_SHOW_TIME} milliseconds.
     *
     * @see #hide()
     */
    public void show() {
        mStartTime = -1;
        mDismissed = false;
        removeCallbacks(mDelayedHide);
        if (!mPostedShow && !hasEverDismissed) {
            // The content is hidden at once, even though the bar itself appears only after
            // MIN_DELAY. hideLoading restores it.
            contentView.setVisibility(View.INVISIBLE);
            postDelayed(mDelayedShow, MIN_DELAY);
            mPostedShow = true;
        }
    }

    private void hideLoading() {
        setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    private final Runnable mDelayedHide = new Runnable() {

        @Override
        public void run() {
            mPostedHide = false;
            mStartTime = -1;
            hideLoading();
        }
    };

    private final Runnable mDelayedShow = new Runnable() {

        @Override
        public void run() {
            mPostedShow = false;
            // A hide() during the delay sets mDismissed, so the bar is never made visible.
            if (!mDismissed) {
                mStartTime = System.currentTimeMillis();
                setVisibility(View.VISIBLE);
            }
        }
    };
}

/*
 * Shows floating reward badges for karma and points in the top-right corner of a given container.
 * The list overload adds up the totals and passes them on; the int overload picks layout params
 * that suit the container type, reuses or creates a vertical holder with id exp_layout, and adds
 * one badge per positive total. On its first draw, each badge waits one second, widens a circular
 * clip over half a second, then fades its text and removes itself. Tapping a badge opens
 * JournalActivity.
 */
package com.obtazo.curry.util;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtazo.curry.R;
import com.obtazo.curry.exp.journal.JournalActivity;
import com.obtazo.curry.model.exp.ExpReportDto;

import java.util.List;

public class ExpAnimationUtil {
	/**
	 * Example: reports with karma 3 and 2 and points 0 and 5 lead to showAnim(root, 5, 5); an
	 * empty list draws nothing.
	 */
	static public void showAnim(ViewGroup root, List<ExpReportDto> resultExpReportDtos) {
		if (!resultExpReportDtos.isEmpty()) {
			int karma = 0;
			int point = 0;
			for (ExpReportDto resultExpReportDto : resultExpReportDtos) {
				karma += resultExpReportDto.getKarma();
				point += resultExpReportDto.getGamilyPoint();
			}
			showAnim(root, karma, point);
		}
	}

	static public void showAnim(ViewGroup root, int karma, int point) {
		// A negative total gets past this check but still gets no badge, because a view is only
		// built for values above zero.
		if (root == null || (karma == 0 && point == 0)) {
			return;
		}

		Context context = root.getContext();

		// These params are only used when the holder has to be created. Each branch uses the
		// params class that its container reads, so that gravity or rules pin the holder
		// top-right; any other container gets margins only, with no placement.
		ViewGroup.MarginLayoutParams rootParams = null;
		if (root instanceof RelativeLayout) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rootParams = params;
		}
		else if (root instanceof FrameLayout) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.TOP | Gravity.RIGHT;
			rootParams = params;
		}
		else if (root instanceof CoordinatorLayout) {
			CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.TOP | Gravity.RIGHT;
			rootParams = params;
		}
		else {
			rootParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Top margin 10 and right margin 14, converted by CurryUIs.toPixel.
		rootParams.setMargins(0, CurryUIs.toPixel(context, 10), CurryUIs.toPixel(context, 14), 0);

		// Reusing a holder left by an earlier call stacks new badges in the same column instead of
		// drawing a second column on top of the first.
		LinearLayout rootLinearLayout = (LinearLayout) root.findViewById(R.id.exp_layout);
		if(rootLinearLayout == null) {
			rootLinearLayout = new LinearLayout(context);
			rootLinearLayout.setId(R.id.exp_layout);
			rootLinearLayout.setOrientation(LinearLayout.VERTICAL);
			rootLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			// Above an app bar's 4 dp, so the badges show and take taps over it.
			ViewCompat.setElevation(rootLinearLayout, CurryUIs.toPixel(context, 8));
			root.addView(rootLinearLayout, rootParams);
		}

		ExpCircleAnimationView karmaView = null;
		if(karma > 0) {
			karmaView = new ExpCircleAnimationView(context, karma, R.drawable.icon_karma_large);
		}

		ExpCircleAnimationView PointView = null;
		if(point > 0) {
			PointView = new ExpCircleAnimationView(context, point, R.drawable.icon_point_large);
		}

		if(karmaView != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;

			rootLinearLayout.addView(karmaView, params);
		}

		if(PointView != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			// The gap is added only when a karma badge sits above; a point badge on its own sits
			// flush with the top of the holder.
			if(karmaView != null) {
				params.setMargins(0, CurryUIs.toPixel(context, 10), 0, 0);
			}
			rootLinearLayout.addView(PointView, params);
		}
	}

	/**
	 * Badge that reveals itself through a growing circle and then removes itself from its parent;
	 * the timer fields make the sequence start only once per instance.
	 */
	static class ExpCircleAnimationView extends RelativeLayout {
		private final long DURATION = 500L;
		private final long INTERVAL = 10L;
		private final long DELAY = 1000L;

		private final long count;
		private final int imageResId;
		private TextView text;
		/**
		 * Elapsed milliseconds of the reveal, from 0 up to DURATION; every draw reads it to size
		 * the clip.
		 */
		private long process;
		/**
		 * Stays null until the first draw, and creating it also serves as the flag that the
		 * sequence has started.
		 */
		private CountDownTimer countDownTimer;

		public ExpCircleAnimationView(Context context, long count, int imageResId) {
			super(context);
			this.count = count;
			this.imageResId = imageResId;
			init();
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getContext().startActivity(new Intent(getContext(), JournalActivity.class));
				}
			});
		}

		private void init() {
			// Inflating with attachToRoot true returns this view, so findViewById looks inside the
			// layout just added.
			text = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.layout_exp_circle_animation, this, true).findViewById(R.id.text);
			text.setCompoundDrawablesWithIntrinsicBounds(imageResId, 0, 0, 0);
			text.setText(String.format("+%d", count));

		    // On API 11 to 17, clipPath is not supported on hardware-accelerated canvases, so
		    // these versions draw this view in software.
		    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		      setLayerType(LAYER_TYPE_SOFTWARE, null);
		    }
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			Path clipPath = new Path();
			// The integer half-width is scaled by the eased progress: width 100 and process 250
			// give input 0.5, eased to 0.75, for a radius of 37.5. Before the timer starts,
			// process is 0, so nothing is visible.
			float radius = text.getWidth() / 2 * interpolation((float) process / (float) DURATION);
			clipPath.addCircle(getWidth() / 2, getHeight() / 2, radius, Path.Direction.CW);
			canvas.clipPath(clipPath);

			super.dispatchDraw(canvas);

			// True only on the first draw: the timer is built once and its start is put off by
			// DELAY.
			if (countDownTimer == null) {
				countDownTimer = new CountDownTimer(DURATION, INTERVAL) {
					@Override
					public void onTick(long millisUntilFinished) {
						// The remaining time is turned into elapsed time, and invalidate redraws
						// the view with a larger clip.
						process = DURATION - millisUntilFinished;
						invalidate();
					}

					@Override
					public void onFinish() {
						// After the reveal, the text is set fully opaque, then after 1.5 s it
						// fades to zero over 1 s.
						text.setAlpha(1f);

						text.animate().setStartDelay(1500)
						.setDuration(1000).alpha(0f).setListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {
							}

							@Override
							public void onAnimationRepeat(Animator animation) {
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								// The badge detaches itself when the fade ends; the holder stays
								// in the container for later calls.
								setVisibility(GONE);
								((ViewGroup)getParent()).removeView(ExpCircleAnimationView.this);
							}

							@Override
							public void onAnimationCancel(Animator animation) {
							}
						});
					}
				};

				// A Handler made without a looper uses the current thread's looper; dispatchDraw
				// runs on the UI thread, so the timer starts there.
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						countDownTimer.start();
					}
				}, DELAY);
			}
		}

		public float interpolation(float input) {
			// Quadratic ease-out: 0 maps to 0, 0.5 to 0.75 and 1 to 1, so the circle grows quickly
			// at first and then slows.
			return 1.0f - (1.0f - input) * (1.0f - input);
		}
	}
}

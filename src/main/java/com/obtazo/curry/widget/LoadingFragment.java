/*
 * Builds the whole view in code instead of inflating a layout: a FrameLayout holding one
 * ProgressBar. No arguments or saved state are read, so every instance shows the same spinner.
 */
package com.obtazo.curry.widget;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.obtazo.curry.BaseFragment;

/**
 * Placeholder that shows only a centred progress indicator until the real fragment replaces it.
 */
public class LoadingFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        // Gravity.CENTER in the child's layout params centres the spinner; without it the frame
        // would place it at its top-left.
        frame.addView(new ProgressBar(inflater.getContext()), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return frame;
    }
}

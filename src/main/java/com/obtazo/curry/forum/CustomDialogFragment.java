/*
 * Base for dialog-styled fragments that produce a T. The final onCreateView inflates a shared
 * frame with a title, reminder text, positive and negative buttons and a bottom spacer, then
 * passes the inner content FrameLayout to the subclass's initView. Subclasses set up the frame
 * through the protected setters, which work only after onCreateView has found the views. They
 * build their result with getIntentWithData so that CustomDialogActivity's converter finds it
 * under "RESULT_NAME".
 */
package com.obtazo.curry.forum;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.Space;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.R;

import java.io.Serializable;

public abstract class CustomDialogFragment<T extends Serializable> extends BaseFragment {

    private TextView titleTextView;
    private TextView remindTextView;
    private Button positive;
    private Button negative;
    /**
     * Hidden with GONE by hideBottomSpacing.
     */
    protected Space bottomeSpacing;
    protected View dialogView;
    @Override
    @Nullable
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        String boardRemind = null;
        if (getArguments() != null) {
            // The reminder is read with ActionBoardActivity's key from the arguments
            // CustomDialogActivity copies out of its intent; when it is absent, the reminder view
            // keeps its layout visibility.
            boardRemind = ActionBoardActivity.CreateIntent.getRemind(getArguments());
        }

        dialogView = inflater.inflate(R.layout.fragment_base_dialog, container, false);

        dialogView.getLayoutParams();

        titleTextView = (TextView)dialogView.findViewById(R.id.title);
        remindTextView = (TextView)dialogView.findViewById(R.id.remindJoinTextView);

        FrameLayout contentLayout = (FrameLayout)dialogView.findViewById(R.id.contentLayout);

        positive = (Button)dialogView.findViewById(R.id.positive);

        negative = (Button)dialogView.findViewById(R.id.negative);

        bottomeSpacing = (Space) dialogView.findViewById(R.id.bottomSpacing);



        if (boardRemind != null) {
            setRemindText(boardRemind);
        }

        // Runs after every view is found, so initView can already call the setters.
        initView(contentLayout, inflater);

        return dialogView;
    }

    protected void setPositiveButton(String title, View.OnClickListener onClickListener) {
        positive.setText(title);
        // Setting a button also makes it visible, so a button never set keeps the visibility the
        // layout gives it.
        positive.setVisibility(View.VISIBLE);
        positive.setOnClickListener(onClickListener);
    }
    protected void setPositiveButton(int titleId, View.OnClickListener onClickListener) {
        this.setPositiveButton(getString(titleId), onClickListener);
    }

    protected void setNegativeButton(String title, View.OnClickListener onClickListener) {
        negative.setText(title);
        negative.setVisibility(View.VISIBLE);
        negative.setOnClickListener(onClickListener);
    }
    protected void setNegativeButton(int titleId, View.OnClickListener onClickListener) {
        this.setNegativeButton(getString(titleId), onClickListener);
    }

    protected void setNegativeVisibility(int visibility) {
        this.negative.setVisibility(visibility);
    }
    protected void setPositiveVisibility(int visibility) {
        this.positive.setVisibility(visibility);
    }

    protected void setNegativeEnable(boolean enable) {
        this.negative.setEnabled(enable);
    }
    protected void setPositiveEnable(boolean enable) {
        this.positive.setEnabled(enable);
    }

    protected void setDialogTitle(String title) {
        this.titleTextView.setText(title);
    }

    protected void setDialogTitle(int stringResId) {
        this.setDialogTitle(getString(stringResId));
    }

    protected void setRemindText(int stringResId) {
        this.setRemindText(getString(stringResId));
    }

    /**
     * Setting the text also shows the reminder view.
     */
    protected void setRemindText(String remind) {
        this.remindTextView.setText(remind);
        this.remindTextView.setVisibility(View.VISIBLE);
    }

    protected void hideBottomSpacing() {
        this.bottomeSpacing.setVisibility(View.GONE);
    }

    protected abstract void initView(FrameLayout layout, LayoutInflater inflater);

    /**
     * The key must match the "RESULT_NAME" that CustomDialogActivity.start reads back.
     */
    protected Intent getIntentWithData(T name) {
        final Intent intent = new Intent();
        intent.putExtra("RESULT_NAME", name);
        return intent;
    }

}

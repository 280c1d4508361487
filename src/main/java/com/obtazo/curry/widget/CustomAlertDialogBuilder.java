/*
 * Builds themed alert dialogs around one inflated custom layout that holds a content area and an
 * edit text. setView puts the caller's view inside that content area and installs the whole layout
 * as the dialog view. createWithEdit installs the layout at once, while create leaves it out until
 * setView is called. The title and message setters only narrow the return type for chaining.
 */
package com.obtazo.curry.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obtazo.curry.R;

public class CustomAlertDialogBuilder extends AlertDialog.Builder {
    private final View dialogView;
    private final LinearLayout dialogContentLayout;
    private final EditText editText;

    public static CustomAlertDialogBuilder create(Context context) {
        return new CustomAlertDialogBuilder(context, false);
    }

    public static CustomAlertDialogBuilder createWithEdit(Context context) {
        return new CustomAlertDialogBuilder(context, true);
    }

    private CustomAlertDialogBuilder(Context context, boolean editText) {
        super(context, R.style.CurryAlertDialogTheme);
        dialogView = View.inflate(context, R.layout.alert_dialog, null);
        dialogContentLayout = dialogView.findViewById(R.id.dialogContentLayout);
        this.editText = dialogView.findViewById(R.id.editText);
        if (editText) {
            super.setView(dialogView);
        }
    }

    public CustomAlertDialogBuilder setMessage(CharSequence message) {
        super.setMessage(message);
        return this;
    }

    public CustomAlertDialogBuilder setMessage(int messageId) {
        super.setMessage(messageId);
        return this;
    }

    public CustomAlertDialogBuilder setTitle(CharSequence title) {
        super.setTitle(title);
        return this;
    }

    public CustomAlertDialogBuilder setTitle(int titleId) {
        super.setTitle(titleId);
        return this;
    }

    @Override
    public AlertDialog.Builder setView(View view) {
        // Each call adds another child, so calling setView twice shows both views.
        dialogContentLayout.addView(view);
        super.setView(dialogView);
        return this;
    }

    /**
     * The edit text appears in the dialog only when the custom layout is installed, that is, after
     * createWithEdit or a setView call.
     */
    public CustomAlertDialogBuilder setEditTextHint(String hint) {
        editText.setHint(hint);
        editText.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomAlertDialogBuilder setEditTextHint(int hintRId) {
        return setEditTextHint(getContext().getString(hintRId));
    }

    public static void hackDividerColor(Context context, AlertDialog dialog) {
        // getIdentifier returns 0 when the platform has no title divider, and then nothing is
        // recolored; the color comes from the passed context.
        int dividerID = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        if (dividerID > 0) {
            View divider = dialog.findViewById(dividerID);
            if (divider != null) {
                divider.setBackgroundColor(ContextCompat.getColor(context, R.color.color_accent));
            }
        }
    }
}

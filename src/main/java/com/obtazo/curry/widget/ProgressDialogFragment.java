package com.obtazo.curry.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obtazo.curry.R;
import com.obtazo.curry.util.CurryUIs;

/**
 * Waiting dialog that the user cannot dismiss; the caller dismisses it when its work ends.
 */
public class ProgressDialogFragment extends DialogFragment {

    public ProgressDialogFragment() {
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return CurryUIs.createProgressDialog(getActivity(), false, R.string.waiting);
    }
}

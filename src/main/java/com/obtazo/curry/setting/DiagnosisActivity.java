/*
 * Hosts DiagnosisFragment through the base preference activity and supplies a waiting progress
 * dialog for dialog id 0.
 */
package com.obtazo.curry.setting;

import android.app.Dialog;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.obtazo.curry.R;
import com.obtazo.curry.setting.preference.BasePreferenceFragmentActivity;
import com.obtazo.curry.util.CurryUIs;

public class DiagnosisActivity extends BasePreferenceFragmentActivity {

    private static final int DIAGNOSIS_WAITING_KEY = 0;

    /**
     * Only DIAGNOSIS_WAITING_KEY yields a dialog; any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIAGNOSIS_WAITING_KEY:
            dialog = CurryUIs.createProgressDialog(this, false, R.string.waiting);
            break;
        }
        return dialog;
    }

    @Override
    protected Class<? extends PreferenceFragmentCompat> getFragment() {
        return DiagnosisFragment.class;
    }

}

/*
 * Base for registration screens that ties analytics tracking to the activity lifecycle and passes
 * creation and resume on to subclass hooks. The logged-in create and resume hooks notify analytics
 * first, then call onNotLoggedInCreate and onNotLoggedResume. Start and stop open and close the
 * analytics session, and destroy ends the activity's tracking. Two ids let subclasses show
 * progress dialogs through onCreateDialog.
 */
package com.obtazo.curry.regist;

import android.app.Dialog;
import android.os.Bundle;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.util.CurryUIs;

public abstract class AbstractRegistActivity extends BaseActivity {

    /**
     * Dialog ids recognised by onCreateDialog; each maps to a progress dialog with its own waiting
     * message.
     */
    protected static final int WAITING_KEY = 0;
    protected static final int WAITING_RESTORE_DATA_KEY = 1;

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
        AnalyticsServices.getInstance().createInActivity(this);
        this.onNotLoggedInCreate(savedInstanceState);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case WAITING_KEY:
            dialog = CurryUIs.createProgressDialog(this, false, R.string.waiting);
            break;
        case WAITING_RESTORE_DATA_KEY:
            dialog = CurryUIs.createProgressDialog(this, false, R.string.restoring_data);
            break;
        // Any other id returns null, so no dialog is built for it.
        default:
            break;
        }
        return dialog;
    }
    @Override
    protected void onDestroy() {
        // Analytics is told before super.onDestroy, while the activity is still intact.
        AnalyticsServices.getInstance().destroyInActivity(this);
        super.onDestroy();
    }

    protected abstract void onNotLoggedInCreate(Bundle savedInstanceState);

    @Override
    protected void onLoggedInResume() {
        AnalyticsServices.getInstance().resumeSessionInActivity(this);
        this.onNotLoggedResume();
    }

    @Override
    protected void onLoggedInStart() {
        AnalyticsServices.getInstance().startSessionInActivity(this);        
    }
    @Override
    protected void onStop() {
        AnalyticsServices.getInstance().endSessionInActivity(this);        
        super.onStop();
    }

    protected abstract void onNotLoggedResume();
}

/*
 * Hosts HistoryRedeemFragment on a single-fragment screen by returning its class from getFragment.
 * The other two overrides only delegate to the superclass.
 */
package com.obtazo.curry.exp.pointcenter;

import android.os.Bundle;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.SingleFragmentActivity;

public class HistoryRedeemActivity extends SingleFragmentActivity {
    @Override
    protected BaseFragment getFragmentInstance() {
        return super.getFragmentInstance();
    }

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
        super.onLoggedInCreate(savedInstanceState);
    }

    @Override
    protected Class<? extends BaseFragment> getFragment() {
        return HistoryRedeemFragment.class;
    }
}

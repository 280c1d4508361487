/*
 * Screen that hosts HowToEarnPointFragment as its only fragment; its logged-in create step adds
 * nothing to the parent's.
 */
package com.obtazo.curry.exp.pointcenter;

import android.os.Bundle;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.SingleFragmentActivity;

public class HowToEarnPointActivity extends SingleFragmentActivity{

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
        super.onLoggedInCreate(savedInstanceState);
    }

    @Override
    protected Class<? extends BaseFragment> getFragment() {
        return HowToEarnPointFragment.class;
    }
}

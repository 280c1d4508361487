/*
 * An abstract activity that, once logged in, sets a single-fragment layout and adds the fragment
 * class named by the subclass to the container. The fragment gets the launch intent's extras as
 * its arguments. getFragmentInstance reads back whatever fragment sits in that container, and
 * close finishes the activity whichever fragment asks.
 */
package com.obtazo.curry;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * 真简单的单页面Activity
 */
public abstract class SingleFragmentActivity extends BaseFragmentActivity {

    protected BaseFragment getFragmentInstance() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        return (BaseFragment) fragmentManager.findFragmentById(R.id.container);
    }

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
        setSingleFragmentContentView();

        // On a restore the fragment manager brings the old fragment back itself, so adding one
        // here would put a duplicate in the container.
        if (savedInstanceState == null) {
            initFragment(getFragment());
        }
    }

    protected void initFragment(Class<? extends BaseFragment> fragmentClass) {
        try {
            // newInstance needs a public no-argument constructor; any failure is only printed, and
            // the container stays empty.
            BaseFragment fragment = fragmentClass.newInstance();
            fragment.setArguments(getIntent().getExtras());

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.container, fragment, "prefFragment")
                .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract Class<? extends BaseFragment> getFragment();

    @Override
    protected void close(BaseFragment fragment) {
        this.finish();
    }
}

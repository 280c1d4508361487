/*
 * Base for screens that host a single preference fragment. On logged-in creation it sets the
 * single-container layout and, on first launch only, has the subclass name a fragment class. It
 * then builds that fragment by reflection and adds it to the container, with the activity's intent
 * extras as its arguments.
 */
package com.obtazo.curry.setting.preference;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.R;

abstract public class BasePreferenceFragmentActivity extends BaseActivity {

	@Override
	protected void onLoggedInCreate(Bundle savedInstanceState){
		
		setSingleFragmentContentView();
		
		// On recreation the fragment manager restores the fragment it already added, so adding
		// another here would stack a second copy in the container.
		if (savedInstanceState == null) {
			initFragment(getFragment());
		}
	}
	
	protected abstract Class<? extends PreferenceFragmentCompat> getFragment();

	protected void initFragment(Class<? extends PreferenceFragmentCompat> clazz) {
		
		
		try {
			// Needs a public no-argument constructor; any failure is only printed, which leaves
			// the container empty.
			PreferenceFragmentCompat fragment = clazz.newInstance();
			fragment.setArguments(getIntent().getExtras());
			
			getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.container, fragment, "prefFragment")
				.commit();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}

/*
 * Dialog fragment that shows the personal invite code layout under a title; its OK button finishes
 * the hosting activity without setting a result.
 */
package com.obtazo.curry.forum;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.obtazo.curry.R;

public class InviteCodeFragment extends CustomDialogFragment {
	
	
	@Override
	protected void initView(FrameLayout rootLayout, LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_invite_code, null, false);
		rootLayout.addView(view);
		
		setDialogTitle(R.string.personal_invite_code);
		setPositiveButton(R.string.ok, (v) -> getActivity().finish());
	}
	

}

/*
 * Dialog fragment showing invite-friend information under a title. Its next-step button sets
 * RESULT_OK with data built by getIntentWithData(true) and finishes the hosting activity, which
 * tells the caller the user chose to continue.
 */
package com.obtazo.curry.forum;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.obtazo.curry.R;

public class InviteFriendInfoFragment extends CustomDialogFragment<Boolean> {

	@Override
	protected void initView(FrameLayout rootView, LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_invite_friend_info, rootView,
				false);
		rootView.addView(view);
		setDialogTitle(R.string.invite_dialog_title);
		setPositiveButton(R.string.next_step, (view1) -> {
			getActivity().setResult(Activity.RESULT_OK, getIntentWithData(true));
			getActivity().finish();
		});
	}
}

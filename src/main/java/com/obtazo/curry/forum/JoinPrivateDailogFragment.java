/*
 * Dialog fragment that asks to join a private chat topic taken from the launching arguments,
 * sending the text typed in its field with the request. On success it sends an analytics event,
 * shows a toast and finishes with RESULT_OK carrying true. Cancel finishes with RESULT_OK carrying
 * false, so callers read the outcome from the data, not from the result code.
 */
package com.obtazo.curry.forum;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;

public class JoinPrivateDailogFragment extends CustomDialogFragment<Boolean> {
	
	private String topic;
	
	private EditText editText;
	
	@Override
	protected void initView(FrameLayout rootLayout, LayoutInflater inflater) {
		
		View view = inflater.inflate(R.layout.fragment_join_private, null, false);
		rootLayout.addView(view);
		topic = CustomDialogActivity.CreateIntent.getTopic(getArguments());
		if (topic == null)
			getActivity().finish();
		editText = (EditText) view.findViewById(R.id.editText);
		
		setPositiveButton(R.string.submit_btn, (v) -> {
			// Dialog 4 is shown before the request and removed in whenComplete once the request
			// finishes.
			showDialog(4);
			CurryManagers.chatGroupDaemon.askJoin(topic, editText.getText()
					.toString()).consume((input) -> {
				AnalyticsServices.getInstance().sendJoinRoomRequest();
				Toast.makeText(getActivity(),
						getString(R.string.ask_join_success), Toast.LENGTH_SHORT)
						.show();
				getActivity().setResult(Activity.RESULT_OK, getIntentWithData(true));
				getActivity().finish();
			}).whenComplete(() -> removeDialog(4));
		});
		
		setNegativeButton(R.string.cancel, (v) -> {
			getActivity().setResult(Activity.RESULT_OK, getIntentWithData(false));
			getActivity().finish();
		});
		setDialogTitle(R.string.join_private_chat_title);
		setRemindText(R.string.require_join_private_chat_room_remind);
	}

}

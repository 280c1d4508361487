/*
 * Renames a chat group. The topic comes from the intent extra and the group from the manager; the
 * current title is prefilled and fully selected. The button checks the trimmed name, then runs the
 * rename in an RpcAsyncTask with a progress dialog and closes the screen on success. A text
 * watcher disables the button while the text equals the current title.
 */
package com.obtazo.curry.chat;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.util.RpcAsyncTask;

import java.text.SimpleDateFormat;

public class ModifyChatGroupNameActivity extends BaseActivity {

	private EditText groupNameEditText;
	private String topic;
	private ChatGroup chatGroup;

	SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss E");

	@Override
	protected void onLoggedInCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_modify_chat_group_name);

		topic = getIntent().getStringExtra("CHAT_GROUP_TOPIC");
		chatGroup = CurryManagers.chatGroupManager.findChatGroupByTopic(topic);

		groupNameEditText = (EditText)findViewById(R.id.groupNameEditText);
		groupNameEditText.setText(chatGroup.getTitle());

		// Selecting the whole title means the first keystroke replaces it instead of appending.
		groupNameEditText.setSelection(0, chatGroup.getTitle().length());

		final Button modifyTitleBtn = (Button)findViewById(R.id.modifyTitleBtn);
		modifyTitleBtn.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final String groupName = groupNameEditText.getText().toString().trim();
				// The length is checked after trimming. "   " becomes empty and is rejected, a
				// 26-character name is rejected, and a 25-character name with spaces around it is
				// accepted.
				if(TextUtils.isEmpty(groupName) || groupName.length() > 25) {
					Toast.makeText(ModifyChatGroupNameActivity.this, ModifyChatGroupNameActivity.this.getText(R.string.illegal_chat_group_name), Toast.LENGTH_SHORT).show();
				} else {
					new RpcAsyncTask<Void, Void, Void>(ModifyChatGroupNameActivity.this) {

						@Override
						protected Void doInBackground(final Void... params) throws AsyncException {
							CurryManagers.chatGroupManager.modifyChatGroupName(chatGroup.getTopic(), groupName);
							return null;
						}

						@Override
						protected void onPreExecute() {
							// Dialog id 4 is shown before the background call, and postExecute
							// removes the same id.
							showDialog(4);
						}

						@Override
						protected void postExecute() {
							removeDialog(4);
						}

						@Override
						protected void postExecuteSuccess(final Void result) {
							// The screen closes only on success, so after a failure the user stays
							// here with the entered name.
							ModifyChatGroupNameActivity.this.finish();
						}

					}.execute();

				}
			}
		});

		// The watcher is added after setText, so the prefill does not trigger it and the button
		// starts in its layout state.
		groupNameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The check uses the untrimmed text. Adding a trailing space to the title
				// therefore enables the button, even though the trimmed name is unchanged.
				if (s.toString().equals(chatGroup.getTitle())) {
					modifyTitleBtn.setEnabled(false);
				} else {
					modifyTitleBtn.setEnabled(true);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
			public void afterTextChanged(Editable s) { }
		});
	}

	@Override
	protected int getTitleResId() {
		return R.string.modify_chat_group_name;
	}
}

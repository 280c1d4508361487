/*
 * Carries out the chat-group menu actions for a ChattingActivity. Some actions start other
 * activities; the ones whose results matter use ChattingRequestCode ordinals as request codes, so
 * the results return to the activity. The other actions show confirmation dialogs. Longer
 * operations show the activity's managed dialog 4 at the start and remove it when they finish.
 */
package com.obtazo.curry.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.group.ChatGroupInfoActivity;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.util.Files;
import com.obtazo.curry.util.crop.CropImageActivity;
import com.obtazo.curry.widget.CustomAlertDialogBuilder;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

public class ChatGroupMenu {

	private final ChattingActivity activity;

	public ChatGroupMenu(ChattingActivity activity) {
		super();
		this.activity = activity;
	}

	void aboutChatGroup(ChatGroup chatGroup) {
		Intent i = ChatGroupInfoActivity.createIntent(activity, chatGroup.getTopic());
		// The result comes back to the activity under the SHOW_GROUP_INFO ordinal.
		activity.startActivityForResult(i, ChattingRequestCode.SHOW_GROUP_INFO.ordinal());
	}

	@Deprecated
	void exportMessages(final ChatGroup chatGroup) {
		// The export runs off the UI thread: onPreExecute shows the dialog, doInBackground builds
		// the file and onPostExecute removes the dialog before acting on the result.
		new AsyncTask<Void, Void, File>() {
			@Override
			protected File doInBackground(Void... params) {
				return CurryManagers.messageExportManager.exportChatGroupMessage(activity, chatGroup);
			}

			@Override
			protected void onPostExecute(File result) {
				activity.removeDialog(4);
				// A missing result file gives an error toast instead of a share.
				if (!Files.exists(result)) {
					Toast.makeText(activity, R.string.error_please_try_later, Toast.LENGTH_SHORT).show();
				} else {
					Uri uri = Uri.parse("file://" + result);
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("application/zip");
					// The subject combines the group title with today's date in the default
					// locale's date format.
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Backup - " + chatGroup.getTitle() + " " + DateFormat.getDateInstance().format(new Date()));
					emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
					activity.startActivity(emailIntent);
				}
			}

			@Override
			protected void onPreExecute() {
				activity.showDialog(4);
			}

		}.execute();
	}

	void leaveAndDelete(final ChatGroup chatGroup) {
		CustomAlertDialogBuilder.create(activity)
				.setTitle(R.string.confirm_delete_all_messages_dialog_title)
				.setMessage(R.string.confirm_delete_all_messages_dialog_message)
				.setPositiveButton(R.string.confirm_delete_all_messages_dialog_delete, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						activity.showDialog(4);
						// Leaving is asynchronous. On success the code logs analytics and closes
						// the chat. whenComplete removes the dialog whatever the outcome.
						CurryManagers.chatGroupDaemon.leaveChatGroup(chatGroup.getTopic())
								.consume((input) -> {
									AnalyticsServices.getInstance().leaveChatroom();
									activity.finish();
								})
								.whenComplete(() -> {
									activity.removeDialog(4);
								});
					}

				})
				.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					// Cancel does nothing beyond the dialog's own dismissal.
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	void modifyChatGroupIcon(ChatGroup chatGroup, File targetTempFile) {
		// Asks for a 1:1 crop with a 250 by 250 PNG output written to targetTempFile. The result
		// returns under UPDATE_CHAT_GROUP_ICON.
		Intent i = CropImageActivity.createStartActivityIntent(activity, 1, 1, 250, 250,
				Bitmap.CompressFormat.PNG.toString(), targetTempFile);
		activity.startActivityForResult(i, ChattingRequestCode.UPDATE_CHAT_GROUP_ICON.ordinal());
	}

	void modifyChatGroupTitle(ChatGroup chatGroup) {
		Intent i = new Intent(activity, ModifyChatGroupNameActivity.class);
		// The target activity receives the group through the "CHAT_GROUP_TOPIC" extra.
		i.putExtra("CHAT_GROUP_TOPIC", chatGroup.getTopic());
		activity.startActivity(i);
	}

	void muteChatGroup(final ChatGroup chatGroup) {
		View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_mute_chat_group, null);
		final CheckBox muteCheckBox = (CheckBox) contentView.findViewById(R.id.muteCheckBox);
		// The starting state is captured so that OK can tell whether the user changed it.
		final boolean originalMute = chatGroup.isMute();
		muteCheckBox.setChecked(originalMute);
		CustomAlertDialogBuilder.create(activity)
				.setTitle(R.string.chat_group_mute_dialog_title)
				.setView(contentView)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The manager is called only when the checkbox differs from the starting
						// state, but the completion toast shows either way.
						if (originalMute != muteCheckBox.isChecked()) {
							CurryManagers.chatGroupManager.muteChatGroup(chatGroup, muteCheckBox.isChecked());
						}
						Toast.makeText(activity, R.string.setting_complete, Toast.LENGTH_SHORT).show();
					}
				}).show();
	}

}

/*
 * Shows the accounts blocked in one chat topic and lets the user unblock them. onCreate reads the
 * topic from the fragment arguments, and onCreateView builds the list and loads it. The adapter
 * gets this fragment as its click listener. The receiver reloads the list when a
 * BLOCK_LIST_REFRESH event is broadcast. A row click opens a confirm dialog, and the row is
 * removed only after the unblock call succeeds.
 */
package com.obtazo.curry.chat;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.forum.OnClickListener;
import com.obtazo.curry.model.group.ChatGroupCandidateDto;
import com.obtazo.curry.widget.CustomAlertDialogBuilder;

import java.util.Collections;
import java.util.List;

public class ManageBlockFragment extends BaseFragment implements OnClickListener<ChatGroupCandidateDto> {
	private RecyclerView recyclerView;
	private View remindLayout;
	private ManageBlockAdapter adapter;
	private String topic;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The topic comes from the Bundle that the activity's fragment factory builds. It must be
		// set before onCreateView, because every load and unblock call uses it.
		topic = ManageChatGroupActivity.CreateIntent.getTopic(getArguments());
	}

	@Nullable
	@Override
	public View onCreateView(
			LayoutInflater inflater, 
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_manage_block, container, false);
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		remindLayout = view.findViewById(R.id.remindLayout);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		adapter = new ManageBlockAdapter(this);
		recyclerView.setAdapter(adapter);
		// The load starts only after the adapter exists, because the callback writes into it.
		refreshBlockList();
		return view;
	}

	private void refreshBlockList() {
		addToSession(CurryManagers.chatGroupDaemon.listBlockedCandidates(topic))
		.consume(chatGroupCandidateDtos -> {
			// An empty result only shows the reminder and leaves the adapter as it is. A non-empty
			// result hides the reminder and replaces the adapter contents.
			if (chatGroupCandidateDtos.isEmpty()) {
				remindLayout.setVisibility(View.VISIBLE);
			} else {
				remindLayout.setVisibility(View.GONE);
				adapter.refresh(chatGroupCandidateDtos);
			}
		});
	}
	
	/**
	 * This receiver is handed to BaseFragment through getBroadcastReceiver, together with the
	 * single action from getIntentFilterActions.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// match checks both the action and the event code. So an AGREE_LIST_REFRESH broadcast
			// on the same action is ignored here.
			if (ManageChatEvent.match(intent, ManageChatEvent.BLOCK_LIST_REFRESH)) {
				refreshBlockList();
			}
		}
		
	};
	
	@Override
	protected BroadcastReceiver getBroadcastReceiver() {
		return receiver;
	}

	@Override
	protected List<String> getIntentFilterActions() {
		return Collections.singletonList(ManageChatEvent.ACTION_NAME);
	}

	@Override
	public void onClick(ChatGroupCandidateDto chatGroupCandidateDto) {
		final AlertDialog alertDialog = CustomAlertDialogBuilder.create(getActivity()).setTitle(R.string.unblock_dialog_title)
				.setMessage(R.string.unblock_dialog_message)
				.setPositiveButton(R.string.unblock, (dialog, which) -> {
                    // Unblock uses the uid from the candidate's alias key. The row, dialog and
                    // toast are handled only when the call delivers a result.
                    addToSession(CurryManagers.chatGroupDaemon.unblock(topic, chatGroupCandidateDto.getAccountAliasKey().getUid()))
					.consume(ignore -> {
						adapter.remove(chatGroupCandidateDto);
						dialog.dismiss();
						Toast.makeText(getActivity(), R.string.unblock_dialog_success, Toast.LENGTH_SHORT).show();
					});
                }).setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss()).create();
		
		alertDialog.show();
		// Runs on the dialog after show().
		CustomAlertDialogBuilder.hackDividerColor(getActivity(), alertDialog);
	}
}

/*
 * Shows chat groups, each with a checkbox, and keeps the checked groups in a set that outlives
 * view recycling. A click on the row or on the box flips that group's membership and syncs the
 * box. After each flip, the optional listener hears whether any group is still checked. Callers
 * read the selection through getSelectCheckChatCroup.
 */
package com.obtazo.curry.share;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * multiple select available.
 *
 */
public class ShareToChatGroupAdapter extends RecyclerView.Adapter<ShareToChatGroupAdapter.ViewHolder> {

	private final List<ChatGroup> chatgropList;
	/**
	 * As a HashSet it depends on ChatGroup equality, so equal groups appearing twice in the list
	 * share one check.
	 */
	private final Set<ChatGroup> selectCheckChatCroup;
	private final OnHasCheckedListener listener;

	public interface OnHasCheckedListener {
		void onToggle(boolean isChecked);
	}

	public ShareToChatGroupAdapter(List<ChatGroup> chatgropList, OnHasCheckedListener listener) {
		// Copies the input, so later changes to the caller's list do not shift positions here.
		this.chatgropList = new ArrayList<ChatGroup>();
		this.selectCheckChatCroup = new HashSet<ChatGroup>();
		this.listener = listener;
		this.chatgropList.addAll(chatgropList);
	}

	/**
	 * Without a listener, toggles still update the set but notify no one.
	 */
	public ShareToChatGroupAdapter(List<ChatGroup> chatgropList) {
		this(chatgropList, null);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_sharing_chat_group, parent, false);
		ViewHolder viewHolder = new ViewHolder(view);
		viewHolder.topicTextView = (TextView) view.findViewById(R.id.itemTopicTitleTextView);
		viewHolder.memberIcon = (NetworkImageView) view.findViewById(R.id.itemFriendIconImageView);
		viewHolder.checkBox = (CheckBox) view.findViewById(R.id.selectChatGroupCheckBox);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		ChatGroup chatGroup = chatgropList.get(position);
		holder.topicTextView.setText(chatGroup.getTitle());
		holder.memberIcon.setImageUrl(chatGroup.getThumbnailUrl().getOriginal(), CurryManagers.imageLoader);
		// The box is restored from the set on every bind, because a recycled holder keeps the
		// previous row's state.
		if(selectCheckChatCroup.contains(chatGroup)){
			holder.checkBox.setChecked(true);
		}else{
			holder.checkBox.setChecked(false);
		}
		// Both click handlers capture this bind's position and are replaced on each bind.
		holder.itemView.setOnClickListener(v -> toggleCheck(holder, position));
		holder.checkBox.setOnClickListener(v -> toggleCheck(holder, position));

	}

	/**
	 * Set membership, not the box's state, decides the direction. A click on the box has already
	 * flipped it, so the isChecked guards avoid setting it twice.
	 */
	private void toggleCheck(ViewHolder holder, int position) {
		ChatGroup chatGroup;
		chatGroup = chatgropList.get(position);
		if(selectCheckChatCroup.contains(chatGroup)){
			selectCheckChatCroup.remove(chatGroup);
			if(holder.checkBox.isChecked()){
				holder.checkBox.setChecked(false);
			}
		}else{
			selectCheckChatCroup.add(chatGroup);
			if(!holder.checkBox.isChecked()){
				holder.checkBox.setChecked(true);
			}
		}
		if(this.listener!=null) {
			// Reports true while at least one group is checked. Unchecking the last group reports
			// false, which disables send.
			this.listener.onToggle(!this.selectCheckChatCroup.isEmpty());
		}
	}

	@Override
	public int getItemCount() {
		return chatgropList.size();
	}

	/**
	 * Returns the live set rather than a copy, so later toggles show up in it.
	 */
	public Set<ChatGroup> getSelectCheckChatCroup() {
		return selectCheckChatCroup;
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		TextView topicTextView;
		NetworkImageView memberIcon;
		CheckBox checkBox;

		public ViewHolder(View itemView) {
			super(itemView);
		}
	}

}

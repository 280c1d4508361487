/*
 * RecyclerView adapter over a list of member alias keys, with one item_group_member row each. The
 * constructor keeps the caller's list instance, and remove and refresh change that same list in
 * place before notifying. A bind that carries a payload goes to forceUpdate instead of a full
 * bind.
 */
package com.obtazo.curry.chat;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obtazo.curry.R;
import com.obtazo.curry.forum.OnClickListener;
import com.obtazo.curry.model.forum.AccountAliasKey;

import java.util.List;

class ManageMembersAdapter extends RecyclerView.Adapter<ManageMembersViewHolder> {
	private OnClickListener<AccountAliasKey> clickListener;
	/**
	 * This is the caller's list, not a copy, so edits here are visible to the caller and the other
	 * way round.
	 */
	private List<AccountAliasKey> allMemberAliasKeys;

	public ManageMembersAdapter(OnClickListener<AccountAliasKey> clickListener, @NonNull List<AccountAliasKey> allMemberAliasKeys) {
		this.clickListener = clickListener;
		this.allMemberAliasKeys = allMemberAliasKeys;
	}

	@Override
	public ManageMembersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		return new ManageMembersViewHolder(inflater.inflate(R.layout.item_group_member, parent, false), clickListener);
	}
	
	public int getItemIndex(AccountAliasKey chatGroupMember) {
		return allMemberAliasKeys.indexOf(chatGroupMember);
	}

	@Override
	public void onBindViewHolder(ManageMembersViewHolder holder, int position) {
		holder.bind(allMemberAliasKeys.get(position));
	}

	@Override
	public void onBindViewHolder(ManageMembersViewHolder holder, int position, List<Object> payloads) {
		// A payload-free bind goes through super, which calls the two-argument onBindViewHolder.
		if (payloads != null && payloads.size() > 0) {
			holder.forceUpdate(allMemberAliasKeys.get(position));
		} else {
			super.onBindViewHolder(holder, position, payloads);
		}
	}

	@Override
	public int getItemCount() {
		return allMemberAliasKeys.size();
	}

	public void remove(AccountAliasKey chatGroupMember) {
		// A key that is not in the list gives index -1, and List.remove(-1) throws.
		int index = allMemberAliasKeys.indexOf(chatGroupMember);
		allMemberAliasKeys.remove(index);
		notifyItemRemoved(index);
	}

	public void refresh(List<AccountAliasKey> allMemberAliasKeys) {
		// The list is cleared before copying. So passing the adapter's own list instance would
		// leave it empty.
		this.allMemberAliasKeys.clear();
		this.allMemberAliasKeys.addAll(allMemberAliasKeys);
		notifyDataSetChanged();
	}
}

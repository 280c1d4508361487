/*
 * Feeds an AdapterView one row per chat group member key, inflating item_chat_group_member and
 * binding each member's nickname and icon asynchronously. Rows reuse recycled views through a
 * BaseViewHolder stored in the view tag. reset replaces the held list's contents in place and then
 * tells the widget to redraw.
 */
package com.obtazo.curry.friend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtazo.curry.R;
import com.obtazo.curry.forum.view.AccountAliasImageVm;
import com.obtazo.curry.model.forum.AccountAliasKey;
import com.obtazo.curry.widget.AccountAliasNicknameViewVm;
import com.obtazo.volley.toolbox.NetworkImageView;

import java.util.List;

public class ChatGroupMemberListAdapter extends BaseAdapter {
    protected final Context context;
    protected final LayoutInflater mInflater;
    /**
     * Held by reference, not copied; reset mutates it, so the caller must pass a modifiable list
     * that it shares with this adapter.
     */
    protected final List<AccountAliasKey> memberKeys;

    public ChatGroupMemberListAdapter(Context context, List<AccountAliasKey> memberKeys) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.memberKeys = memberKeys;
    }

    /**
     * Looks up the name and icon views once per inflated row; it is protected, so subclasses may
     * replace it along with updateView.
     */
    protected BaseViewHolder createBaseViewHolder(View v) {
        BaseViewHolder baseViewHolder = new BaseViewHolder();
        baseViewHolder.name = new AccountAliasNicknameViewVm((TextView) v.findViewById(R.id.itemFriendNameTextView));
        baseViewHolder.icon = new AccountAliasImageVm((NetworkImageView) v.findViewById(R.id.itemFriendIconImageView));
        return baseViewHolder;
    }

    @Override
    public int getCount() {
        return memberKeys.size();
    }

    @Override
    public AccountAliasKey getItem(int position) {
        return memberKeys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow a member once reset changes the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder attached as the tag. Otherwise the tag set here is read back.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_chat_group_member, parent, false);
            holder = createBaseViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BaseViewHolder) convertView.getTag();
        }
        updateView(getItem(position), holder, convertView);
        return convertView;
    }

    /**
     * Clears and then refills the held list, so passing that same list object would leave it
     * empty.
     */
    public void reset(List<AccountAliasKey> memberKeys) {
        this.memberKeys.clear();
        this.memberKeys.addAll(memberKeys);
        notifyDataSetChanged();
    }

    protected void updateView(AccountAliasKey account, BaseViewHolder baseViewHolder, View convertView) {
        baseViewHolder.name.bindAsync(account);
        baseViewHolder.icon.bindAsync(account);
    }

    public static class BaseViewHolder {
        public AccountAliasNicknameViewVm name;
        public AccountAliasImageVm icon;
    }
}

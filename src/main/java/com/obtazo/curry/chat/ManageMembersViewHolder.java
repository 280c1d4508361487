/*
 * Holds one member row and binds a nickname view-model and an icon view-model to a member key,
 * each loading asynchronously. The row's click listener reports whichever key was bound last.
 */
package com.obtazo.curry.chat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obtazo.curry.R;
import com.obtazo.curry.forum.OnClickListener;
import com.obtazo.curry.forum.view.AccountAliasImageVm;
import com.obtazo.curry.model.forum.AccountAliasKey;
import com.obtazo.curry.widget.AccountAliasNicknameViewVm;
import com.obtazo.volley.toolbox.CircleNetworkImageView;

class ManageMembersViewHolder extends RecyclerView.ViewHolder {
    private final AccountAliasNicknameViewVm name;
    private final AccountAliasImageVm icon;

    private AccountAliasKey key;

    public ManageMembersViewHolder(View itemView, OnClickListener<AccountAliasKey> clickListener) {
        super(itemView);
        name = new AccountAliasNicknameViewVm((TextView)itemView.findViewById(R.id.memberName));
        icon = new AccountAliasImageVm((CircleNetworkImageView)itemView.findViewById(R.id.memberIcon));

        // The lambda reads the key field when the click happens, not when the listener is set. A
        // recycled row therefore reports its current key, and a row clicked before any bind
        // reports null.
        itemView.setOnClickListener((view) -> clickListener.onClick(key));
    }

    public void bind(AccountAliasKey key) {
        this.key = key;
        name.bindAsync(key);
        icon.bindAsync(key);
    }

    /**
     * Same as bind, except true is passed to both bindAsync calls.
     */
    public void forceUpdate(AccountAliasKey key) {
        this.key = key;
        name.bindAsync(key, true);
        icon.bindAsync(key, true);
    }
}

/*
 * Shows the header row of a timeline list for one account alias: avatar, nickname, karma, and VIP
 * and moderator badges. create inflates the row, the constructor wraps its views in view models
 * and wires the avatar click, and bind or forceUpdate point them all at an alias key. The key
 * lives in a field that the click handler reads when tapped, so it follows whichever alias was
 * bound last.
 */
package com.obtazo.curry.timeline;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.forum.CustomDialogActivity;
import com.obtazo.curry.forum.ForumImageViewerActivity;
import com.obtazo.curry.forum.view.AccountAliasImageVm;
import com.obtazo.curry.model.forum.AccountAliasKey;
import com.obtazo.curry.model.forum.ForumBoardMemberDto;
import com.obtazo.curry.widget.AccountAliasNicknameViewVm;
import com.obtazo.curry.widget.KarmaValueViewVm;
import com.obtazo.volley.toolbox.CircleNetworkImageView;

class HeaderViewHolder extends RecyclerView.ViewHolder {

    private final AccountAliasImageVm iconImageView;
    private final AccountAliasNicknameViewVm nameTextView;
    private final KarmaValueViewVm karmaValueViewVm;
    /**
     * Mutable because the holder is reused across binds; null until the first bind or forceUpdate.
     */
    private AccountAliasKey accountAliasKey;

    private final View vipLayout;
    private final View moderatorLayout;

    public static HeaderViewHolder create(ViewGroup parent) {
        // Passing parent with attachToRoot false gives correct layout params while leaving
        // attachment to RecyclerView.
        return new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_timeline_header, parent, false));
    }

    HeaderViewHolder(View itemView) {
        super(itemView);
        iconImageView = new AccountAliasImageVm((CircleNetworkImageView) itemView.findViewById(R.id.iconImageView), false);
        nameTextView = new AccountAliasNicknameViewVm((TextView) itemView.findViewById(R.id.nameTextView));
        karmaValueViewVm = new KarmaValueViewVm((TextView) itemView.findViewById(R.id.karmaValue));
        // The alias is looked up at tap time, not at bind time, and the image viewer opens on the
        // original-size thumbnail URL.
        iconImageView.setOnClickListener(v -> CurryManagers.forumDaemon.getAccountAliasDto(accountAliasKey)
                .consume(alias -> itemView.getContext().startActivity(
                        new ForumImageViewerActivity.CreateIntent(itemView.getContext(), alias.getThumbnailUrl().getOriginal())
                )));
        vipLayout = itemView.findViewById(R.id.vipLayout);
        moderatorLayout = itemView.findViewById(R.id.moderatorLayout);
    }

    public void bind(AccountAliasKey accountAliasKey) {
        this.accountAliasKey = accountAliasKey;
        iconImageView.bindOriginalAsync(accountAliasKey, false);
        nameTextView.bindAsync(accountAliasKey);
        // The callback sets badge visibility from the member's reward; when memberDto is null
        // nothing changes, so a recycled row keeps the badges of its previous alias.
        karmaValueViewVm.bindAsync(accountAliasKey, memberDto -> {
            if (memberDto != null) {
                if (memberDto.getReward().isVip()) {
                    vipLayout.setVisibility(View.VISIBLE);
                    // Tapping the VIP badge opens VipInfoFragment inside CustomDialogActivity.
                    vipLayout.setOnClickListener(v -> v.getContext().startActivity(CustomDialogActivity.CreateIntent
                            .of(v.getContext(), VipInfoFragment.class)));
                } else {
                    vipLayout.setVisibility(View.GONE);
                }
                if (memberDto.getReward().isModerator()) {
                    moderatorLayout.setVisibility(View.VISIBLE);
                } else {
                    moderatorLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Rebinds avatar and nickname with the flag set to true, where bind passes false; karma and
     * badges are left as they are.
     */
    public void forceUpdate(AccountAliasKey accountAliasKey) {
        this.accountAliasKey = accountAliasKey;
        iconImageView.bindOriginalAsync(accountAliasKey, true);
        nameTextView.bindAsync(accountAliasKey, true);
    }
}

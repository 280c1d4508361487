/*
 * Loads an account alias avatar into a NetworkImageView and shows a default drawable in its place.
 * Each async bind asks the forum daemon for the alias DTO matching the key's uid and forum board
 * id, then maps it to its thumbnail URL. It picks one size (small, original or medium) and passes
 * that future, the key, the default resource and forceUpdate to the base class's bindAsync. The
 * small flag chooses between the two default icons, and the single-argument constructor uses the
 * small one.
 */
package com.obtazo.curry.forum.view;

import android.support.annotation.DrawableRes;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.model.forum.AccountAliasKey;
import com.obtazo.curry.model.thumbor.ThumbnailUrl;
import com.obtazo.curry.widget.NetworkImageVm;
import com.obtazo.future.IFuture;
import com.obtazo.volley.toolbox.NetworkImageView;

public class AccountAliasImageVm extends NetworkImageVm<AccountAliasKey> {
    /**
     * Drawable resource used by bindDefault and passed as the fallback in every async bind.
     */
    private final int defaultRes;

    public AccountAliasImageVm(NetworkImageView imageView, boolean small) {
        this(imageView, small ? R.drawable.default_account_icon_small : R.drawable.default_account_icon);
    }


    public AccountAliasImageVm(NetworkImageView imageView) {
        this(imageView, true);
    }

    private AccountAliasImageVm(NetworkImageView imageView, @DrawableRes int defaultRes) {
        super(imageView, CurryManagers.imageLoader);
        this.defaultRes = defaultRes;
    }

    /**
     * The lookup uses both the uid and the forum board id from the key, so the resulting URL
     * depends on both.
     */
    private IFuture<ThumbnailUrl> getAccountAliasThumbnailUrl(AccountAliasKey key) {
        return CurryManagers.forumDaemon.getAccountAliasDto(key.getUid(), key.getForumBoardId())
                .map(accountAliasDto -> accountAliasDto.getThumbnailUrl());
    }

    public void bindDefault() {
        bindDefault(defaultRes);
    }

    /**
     * The small thumbnail size is chosen here, and forceUpdate goes straight through to the base
     * class.
     */
    public void bindAsync(AccountAliasKey key, boolean forceUpdate) {
        bindAsync(
                key,
                defaultRes,
                getAccountAliasThumbnailUrl(key).map(thumbnailUrl -> thumbnailUrl.resolveSmall()),
                forceUpdate);
    }

    public void bindOriginalAsync(AccountAliasKey key, boolean forceUpdate) {
        bindAsync(
                key,
                defaultRes,
                getAccountAliasThumbnailUrl(key).map(thumbnailUrl -> thumbnailUrl.getOriginal()),
                forceUpdate);
    }

    public void bindMediumAsync(AccountAliasKey key, boolean forceUpdate) {
        bindAsync(
                key,
                defaultRes,
                getAccountAliasThumbnailUrl(key).map(thumbnailUrl -> thumbnailUrl.resolveMedium()),
                forceUpdate);
    }

    /**
     * Shortcut for the small size without forcing an update.
     */
    public void bindAsync(AccountAliasKey key) {
        bindAsync(key, false);
    }
}

/*
 * Immutable record of one user's join state on a forum board: whether they are a guest and whether
 * they have joined. It also holds the uid and board id, which toAliasKey combines into an
 * AccountAliasKey.
 */
package com.obtazo.curry.forum.view;

import com.obtazo.curry.model.forum.AccountAliasKey;

public class JoinStatusVm {
    private final String uid;
    private final String forumBoardId;
    private final boolean guest;
    private final boolean joined;

    public JoinStatusVm(String uid, String forumBoardId, boolean guest, boolean joined) {
        this.uid = uid;
        this.forumBoardId = forumBoardId;
        this.guest = guest;
        this.joined = joined;
    }

    public AccountAliasKey toAliasKey() {
        return new AccountAliasKey(uid, forumBoardId);
    }

    public boolean isGuest() {
        return guest;
    }

    public boolean isJoined() {
        return joined;
    }

}

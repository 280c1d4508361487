/*
 * Records the outcome of a friend lookup as one of three kinds: the current user, an account found
 * locally, or a server reply. Each factory fills only the field its kind needs, and resolveUid
 * reads the uid from that source.
 */
package com.obtazo.curry.friend;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.friend.model.Account;
import com.obtazo.curry.model.account.AccountDto;

public class FindFriendResult {
    enum Type {
        ME,
        LOCAL,
        SERVER
    }

    public static FindFriendResult me() {
        return new FindFriendResult(Type.ME, null, null);
    }

    public static FindFriendResult local(Account account) {
        return new FindFriendResult(Type.LOCAL, account, null);
    }

    public static FindFriendResult server(AccountDto accountDto) {
        return new FindFriendResult(Type.SERVER, null, accountDto);
    }

    Type type;
    Account account;
    AccountDto accountDto;

    public FindFriendResult(Type type, Account account, AccountDto accountDto) {
        this.type = type;
        this.account = account;
        this.accountDto = accountDto;
    }

    /**
     * Returns null for SERVER when the reply held no accountDto. LOCAL expects the non-null
     * account given to local().
     */
    public String resolveUid() {
        String uid = null;
        switch (type) {
            case ME:
                uid = CurryManagers.pref.getUid();
                break;
            case LOCAL:
                uid = account.getId();
                break;
            case SERVER:
                if (accountDto != null) {
                    uid = accountDto.getUid();
                }
                break;
        }
        return uid;
    }
}

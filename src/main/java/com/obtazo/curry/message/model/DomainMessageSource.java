/*
 * Classifies where a message came from and, together with whether the current user sent it,
 * decides unread state, notification, analytics and the initial send state. The current user id is
 * read from CurryManagers.pref on every check, so each method depends on that shared value.
 */
package com.obtazo.curry.message.model;

import com.obtazo.curry.CurryManagers;

public enum DomainMessageSource {
    LOCAL_SENT,
    SOCKET_RECEIVE_TEXT,
    ON_DEMAND_TOPIC_MESSAGE,
    UNRECEIVED_TOPIC_MESSAGE;

    public boolean isUnread(IDomainMessage message) {
        return (this == SOCKET_RECEIVE_TEXT || this == UNRECEIVED_TOPIC_MESSAGE) && !sentByMe(message);
    }

    private boolean isRejoinByMe(IDomainMessage message) {
        return (this == ON_DEMAND_TOPIC_MESSAGE || this == UNRECEIVED_TOPIC_MESSAGE)
                && sentByMe(message);
    }

    /**
     * Compares the sender with the stored uid at call time, so results change if that uid changes.
     */
    private boolean sentByMe(IDomainMessage message) {
        return message.isSender(CurryManagers.pref.getUid());
    }

    public boolean isFromSubAccount(IDomainMessage message) {
        return this == SOCKET_RECEIVE_TEXT && sentByMe(message);
    }

    public boolean shouldEnableAnalytics(IDomainMessage message) {
        return !this.isFromSubAccount(message) && !isRejoinByMe(message);
    }

    /**
     * For each constant this works out the same as isUnread: for SOCKET_RECEIVE_TEXT only the
     * sub-account test can fail, and for UNRECEIVED_TOPIC_MESSAGE only the rejoin test can.
     */
    public boolean shouldNotify(IDomainMessage message) {
        return (this == SOCKET_RECEIVE_TEXT || this == UNRECEIVED_TOPIC_MESSAGE)
                && !isRejoinByMe(message) && !isFromSubAccount(message);
    }

    public DomainMessage.SendState getSendState() {
        return this == LOCAL_SENT ? DomainMessage.SendState.SENDING : DomainMessage.SendState.SUCCESS;
    }
}

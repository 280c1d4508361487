/*
 * The base for notices tied to one friend. It keeps the friend id and the notice time for JSON. On
 * click, it opens that friend's timeline.
 */
package com.obtazo.curry.notice;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.friend.model.Account;
import com.obtazo.curry.timeline.TimelineActivity;

import java.util.Date;

public abstract class BaseFriendNotice extends BaseNotice {
    
    private final String friendId;
    private final Date noticeTime;
    
    protected BaseFriendNotice(String friendId, long noticeTime) {
        this.friendId = friendId;
        // The long is read as epoch milliseconds by the Date constructor.
        this.noticeTime = new Date(noticeTime);
    }
    
    @JsonProperty
    public String getFriendId() {
        return friendId;
    }
    
    @Override
    @JsonProperty
    public Date getNoticeTime() {
        return noticeTime;
    }
    
    @Override
    public void onNoticeClick(Context context) {
        // The friend is resolved through the shared friendManager. The timeline gets the account's
        // getId(), not the friendId itself.
        Account account = CurryManagers.friendManager.findFriendByFriendId(friendId);
        context.startActivity(TimelineActivity.createIntent(context, account.getId()));
    }
}

/*
 * Resolves the share link carried as the intent's data URI to a chat group and routes the user
 * from it. With no URI the activity just closes. If the lookup yields no group, an expired-link
 * toast is shown. A member already in the group goes straight to the chat. Anyone else gets the
 * invite screen, after the group's forum board is fetched for it. Every branch ends in finish(),
 * so this activity never stays in the back stack.
 */
package com.obtazo.curry.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.model.group.ChatGroupDto;
import com.obtazo.curry.model.group.JoinCheckDto;
import com.obtazo.curry.util.CurryUIs;

public class SecureChatInviteActivity extends BaseActivity {

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
        Uri uri = getIntent().getData();
        if (uri == null) {
            finish();
        } else {
            CurryManagers.chatGroupDaemon.findChatGroupByShareUri(uri).consume(dto -> {
                if (dto == null) {
                    CurryUIs.showToast(this, R.string.link_has_expired);
                    finish();
                } else {
                    CurryManagers.chatGroupDaemon.checkJoin(dto).consume(joinCheckDto -> {
                        // Only a JOINED result skips the invite screen. Every other result state
                        // leads to the board lookup and invite flow.
                        if (joinCheckDto.resolveResultState() == JoinCheckDto.ResultState.JOINED) {
                            Intent goingTo = new ChattingActivity.CreateIntent(this, dto.getTopic());
                            goingTo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(goingTo);
                            finish();
                        } else {
                            // The invite screen is given the group and its board together, so it
                            // opens only after this second lookup completes.
                            CurryManagers.forumDaemon.findForumBoardById(dto.getForumBoardId()).consume(forumBoardDto -> {
                                Intent goingTo = ChatInviteActivity.CreateIntent.of(this, dto, forumBoardDto);
                                goingTo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(goingTo);
                                finish();
                            });
                        }
                    });
                }
            });
        }
    }
}

/*
 * isValid answers asynchronously through forumDaemon's join check for the article's board, and
 * onStickerSend hands the sticker code to the fragment, which does the sending.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.chat.WidgetManager;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.future.IFuture;

/**
 * Lets a sticker go out only when joining the board is not cancelled.
 */
class ReplyStickerSendListener implements WidgetManager.OnStickerSendListener {

    final ArticleReplyListFragment fragment;

    ReplyStickerSendListener(ArticleReplyListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Every JoinAction except CANCEL maps to true, so the answer is false only when the user
     * cancels the join prompt; the future is tied to the fragment's session.
     */
    @Override
    public IFuture<Boolean> isValid() {
        // Requires the activity to implement IManagedActivity. Otherwise the cast throws
        // ClassCastException.
        return fragment
                .addToSession(
                        CurryManagers.forumDaemon.checkJoin(
                                (IManagedActivity) fragment.getActivity(), fragment.boardDto, IAnalyticsService.JoinForumBoardFrom
                                        .reply_article, fragment
                                        .getString(R.string.join_board_remind_comment)
                        )
                )
                .map(action -> action != ForumDaemon.JoinAction.CANCEL);
    }

    /**
     * Makes no check of its own; the code goes unchanged to fragment.onSendSticker.
     */
    @Override
    public void onStickerSend(String stickerCode) {
        fragment.onSendSticker(stickerCode);
    }
}

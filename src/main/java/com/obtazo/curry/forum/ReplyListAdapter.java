/*
 * Keeps the ordered replies under an article and a view type for each one, without itself being an
 * Android adapter. A locally posted reply is appended at once and tracked in newReplies until a
 * server batch containing it arrives. addRemoteReplies puts server results ahead of the
 * still-pending local replies. View types are assigned lazily per reply body class by
 * getItemViewType and turned into views by createView, so a type must be assigned before
 * createView can resolve it.
 */
package com.obtazo.curry.forum;

import android.view.ViewGroup;

import com.obtazo.curry.forum.model.article.ArticleReply;
import com.obtazo.curry.forum.model.article.IArticleReplyBody;
import com.obtazo.curry.forum.model.article.PictureReply;
import com.obtazo.curry.forum.model.article.StickerReply;
import com.obtazo.curry.forum.model.article.TextReply;
import com.obtazo.curry.forum.view.ArticleReplyView;
import com.obtazo.curry.forum.view.Mentionable;
import com.obtazo.curry.forum.view.PictureReplyView;
import com.obtazo.curry.forum.view.StickerReplyView;
import com.obtazo.curry.forum.view.TextReplyView;
import com.obtazo.curry.forum.view.UnknownReplyView;
import com.obtazo.curry.model.forum.ForumArticleDeleteReason;

import java.util.ArrayList;
import java.util.List;

public class ReplyListAdapter {
    /**
     * A class's index in this list is its view type id, in order of first appearance.
     */
    private final List<Class<?>> viewTypes = new ArrayList<>();
    private final List<ArticleReply> replies = new ArrayList<>();
    private final List<ArticleReply> newReplies = new ArrayList<>();

    public void addLocalReply(ArticleReply articleReply) {
        replies.add(articleReply);
        newReplies.add(articleReply);
    }

    /**
     * Example: replies [A, L1] with L1 pending, and result [B, L1]. L1 is removed from replies,
     * leaving [A]. newReplies minus result is empty, and the two appends give [A, B, L1] with
     * nothing pending. Matching a local reply to its server copy depends on ArticleReply.equals.
     */
    public void addRemoteReplies(List<ArticleReply> result) {
        replies.removeAll(newReplies);
        newReplies.removeAll(result);
        replies.addAll(result);
        replies.addAll(newReplies);
    }

    /**
     * Walks backwards past pending local replies and returns the id of the newest reply that came
     * from the server, or null if there is none.
     */
    public String getLastReplyId() {
        String lastId = null;
        if (!replies.isEmpty())
            for (int i = replies.size() - 1; i >= 0; i--) {
                ArticleReply target = replies.get(i);
                if (!newReplies.contains(target)) {
                    return target.getReplyId();
                }
            }
        return lastId;
    }

    public int getCount() {
        return replies.size();
    }

    public ArticleReply getItem(int position) {
        return replies.get(position);
    }

    public int getItemViewType(int position) {
        ArticleReply reply = getItem(position);
        IArticleReplyBody body = reply.getArticleReplyBody();
        final Class<?> bodyClass = body.getClass();
        // A body class gets the next free index the first time it is seen, so a text reply
        // followed by a picture reply yields types 0 and 1.
        if (!viewTypes.contains(bodyClass))
            viewTypes.add(bodyClass);

        return viewTypes.indexOf(bodyClass);
    }


    public ArticleReplyView createView(ViewGroup vg, int viewType) {
        Class<?> claz = viewTypes.get(viewType);
        // Any body class other than the three handled here falls back to UnknownReplyView.
        return claz == TextReply.class ? new TextReplyView(vg.getContext()) :
                claz == PictureReply.class ?
                        new PictureReplyView(vg.getContext()) : claz == StickerReply.class ?
                        new StickerReplyView(vg.getContext()) : new UnknownReplyView(vg.getContext());
    }

    /**
     * Both lists are updated so the pending entry stays equal to the shown one and
     * addRemoteReplies can still remove it. The return value is the position in replies, or -1 if
     * the reply is not there.
     */
    private int replaceReply(ArticleReply reply, ArticleReply replacement) {
        int found = replies.indexOf(reply);
        if (found != -1)
            replies.set(found, replacement);
        int newfound = newReplies.indexOf(reply);
        if (newfound != -1)
            newReplies.set(newfound, replacement);

        return found;
    }

    /**
     * The reply returned by withReported(true) takes the original's place, and the callers receive
     * its position.
     */
    public int markReported(ArticleReply reply) {
        return replaceReply(reply, reply.withReported(true));
    }

    public int markAuthorDeleted(ArticleReply reply) {
        return replaceReply(reply, reply.withDeleted(true, ForumArticleDeleteReason.BY_AUTHOR));
    }

    public List<Mentionable> getMentionalbes() {
        return Mentionable.extractMentionables(replies);
    }
}

/*
 * Shows an article's reply and like counts and a like button, and lets the user like the article
 * once, after a board join check and a registration step. bind reads the current liked state from
 * the forum manager to set selection and colour. It then installs a click handler that asks the
 * forum daemon whether the user has joined the board and, unless the user cancels, hands the
 * article to the like listener. Only when that listener reports success does the view switch to
 * the liked look, with the count raised by one.
 */
package com.obtazo.curry.forum.view.reply;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.forum.ForumDaemon;
import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.curry.forum.widget.OnLikeListener;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.future.Consumer;

public class ArticleInfoViewHolder extends RecyclerView.ViewHolder {

    private final TextView replyCountTextView;
    private final TextView likeCountTextView;
    private final ImageButton likeButton;

    public ArticleInfoViewHolder(View itemView) {
        super(itemView);
        replyCountTextView = (TextView) itemView.findViewById(R.id.replyCountTextView);
        likeCountTextView = (TextView) itemView.findViewById(R.id.likeCountTextView);
        likeButton = (ImageButton) itemView.findViewById(R.id.likeArticleBtn);
    }


    /**
     * managedActivity is cast to IManagedActivity inside the click handler, so it must implement
     * that interface or the tap throws ClassCastException.
     */
    public void bind(Article article, OnLikeListener<Article> onLikeButtonClickListener, int replyCount, final Activity managedActivity, final ForumBoardDto forumBoardDto) {
        final Context context = likeCountTextView.getContext();

        boolean liked = CurryManagers.forumManager.isLiked(article.getArticleId());

        likeButton.setSelected(liked);
        likeButton.refreshDrawableState();
        replyCountTextView.setText(replyCountTextView.getContext().getString(R.string.article_reply_count, replyCount));
        likeCountTextView.setSelected(liked);
        likeCountTextView.setText(context.getString(R.string.article_like_count, article.getLikeCount()));

        // Liked and unliked counts use different colours; the liked branch uses the same colour
        // that a successful like sets below, so both paths look alike.
        if (liked) {
            likeCountTextView.setTextColor(context.getResources().getColor(R.color.primary));
        } else {
            likeCountTextView.setTextColor(context.getResources().getColor(R.color.curry_text_black));
        }

        likeButton.setOnClickListener(view -> {

            // A selected button means the article is already liked, so a second tap does nothing;
            // there is no unlike path here.
            if (!likeButton.isSelected()) {
                CurryManagers.forumDaemon.checkJoin((IManagedActivity) managedActivity, forumBoardDto, IAnalyticsService.JoinForumBoardFrom.like, context.getString(R.string.join_board_remind_like))
                        .consume((Consumer<ForumDaemon.JoinAction>) (result) -> {
                            if (result != ForumDaemon.JoinAction.CANCEL) {

                                onLikeButtonClickListener.onClickAfterRegister(article, registered -> {
                                    if (registered) {
                                        // The new count comes from the article's stored value, not
                                        // from the shown text: a like count of 12 displays 13. The
                                        // views are updated directly rather than by calling bind
                                        // again.
                                        long value = article.getLikeCount() + 1;
                                        likeCountTextView.setText(replyCountTextView.getContext().getString(R.string.article_like_count, value));
                                        likeCountTextView.setTextColor(context.getResources().getColor(R.color.primary));
                                        likeButton.setSelected(true);
                                        likeCountTextView.setSelected(true);
                                    }
                                });


                            }
                        });


            }
        });
    }
}

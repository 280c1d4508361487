/*
 * Binds one article reply into an ArticleReplyView row on the category-bar background color. It
 * also makes tapping a reply of an unknown type open the app's upgrade link in a browser.
 */
package com.obtazo.curry.forum.view.reply;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obtazo.curry.R;
import com.obtazo.curry.client.home.CurryDownloadUrl;
import com.obtazo.curry.forum.model.article.ArticleReply;
import com.obtazo.curry.forum.model.article.UnknownArticleReply;
import com.obtazo.curry.forum.view.ArticleReplyView;
import com.obtazo.curry.model.forum.ForumBoardDto;

class ReplyViewHolder extends RecyclerView.ViewHolder {

    public ReplyViewHolder(View itemView) {
        super(itemView);
        itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.curry_category_bar_background));
    }

    /**
     * The row's view must be an ArticleReplyView, or the cast below fails. The long-click listener
     * is passed through to that view's update.
     */
    public void bind(final ArticleReply reply, ForumBoardDto forumBoardDto, View.OnLongClickListener onItemClick) {
        ((ArticleReplyView) itemView).update(reply, forumBoardDto, onItemClick);
        // The listener is reset on each bind, so a recycled row checks only its current reply.
        // Taps on known reply types do nothing here.
        itemView.setOnClickListener(view -> {
            if (reply.getArticleReplyBody() instanceof UnknownArticleReply) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(CurryDownloadUrl.UPGRADE.getBitlyUrl()));
                itemView.getContext().startActivity(browserIntent);
            }
        });
        // Storing the reply as the tag lets code holding only the view read back which reply it
        // shows.
        itemView.setTag(reply);
    }

}

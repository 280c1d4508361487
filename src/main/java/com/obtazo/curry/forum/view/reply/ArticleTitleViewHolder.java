/*
 * Shows an article title with emoji images and tappable hashtags, and can pass the bound article
 * to a long-press callback. The constructor wires the long press, and each bind sets the article
 * that the callback reports.
 */
package com.obtazo.curry.forum.view.reply;

import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtazo.curry.R;
import com.obtazo.curry.chat.EmojiUtil;
import com.obtazo.curry.forum.OnLongClickListener;
import com.obtazo.curry.forum.model.article.IArticleBody;
import com.obtazo.curry.util.HashtagUtil;

import java.util.Set;

public class ArticleTitleViewHolder extends RecyclerView.ViewHolder {
    private final TextView titleView;
    /**
     * Read by the long-press lambda when the press happens, so it reports the most recently bound
     * article. It is null before the first bind.
     */
    private IArticleBody article;

    public ArticleTitleViewHolder(ViewGroup parent, final OnLongClickListener<Object> onLongClickListener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_title, parent, false));
        titleView = (TextView) itemView.findViewById(R.id.article_title);
        // With a null listener, no long-press handling is installed.
        if (onLongClickListener != null) {
            itemView.setLongClickable(true);
            itemView.setOnLongClickListener(v -> onLongClickListener.onLongClick(article));
            titleView.setLongClickable(true);
        }
    }

    public void bind(IArticleBody article, Set<String> allHashtags) {
        this.article = article;
        // Emoji are drawn at the title's current text size in pixels, cut to an int.
        CharSequence spannedTitle = EmojiUtil.decorateEmoji(
                itemView.getContext(),
                article.getTitle(),
                (int) titleView.getTextSize());
        // Hashtag spans are layered over the emoji-decorated text, so both kinds of span end up in
        // the final title.
        Spannable hashtagSpan = HashtagUtil.getHashtagSpan(titleView, spannedTitle, allHashtags);
        // LinkMovementMethod is needed for taps on the clickable hashtag spans to reach them.
        titleView.setMovementMethod(LinkMovementMethod.getInstance());
        titleView.setText(hashtagSpan);
    }
}

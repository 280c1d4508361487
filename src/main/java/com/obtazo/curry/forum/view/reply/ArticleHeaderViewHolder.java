/*
 * Shows a paragraph header as text with emoji and clickable hashtag spans, and passes the raw
 * header to a long-click callback. The holder inflates its own layout from the parent. bind stores
 * the paragraph that the long-click listener later reads, so a long-click is expected only after
 * bind.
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

public class ArticleHeaderViewHolder extends RecyclerView.ViewHolder {
	private final TextView headerTextView;
	private IArticleBody article;

	public ArticleHeaderViewHolder(ViewGroup parent, OnLongClickListener<Object> onLongClickListener) {
		super(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_article_header, parent, false));
		headerTextView = (TextView) itemView.findViewById(R.id.headerTextView);

		// Without a listener the views are not made long-clickable.
		if (onLongClickListener != null) {
			itemView.setLongClickable(true);
			itemView.setOnLongClickListener(v -> onLongClickListener.onLongClick(article.getHeader()));
			headerTextView.setLongClickable(true);
		}
	}

	public void bind(IArticleBody article, Set<String> allHashtag) {
		this.article = article;
		// Emoji are decorated first, sized to the text, so the hashtag spans are laid over the
		// decorated text.
		final CharSequence header = EmojiUtil.decorateEmoji(itemView.getContext(), article.getHeader(), headerTextView.getTextSize());

		Spannable span = HashtagUtil.getHashtagSpan(headerTextView, header, allHashtag);
		// LinkMovementMethod lets the hashtag spans receive taps.
		headerTextView.setMovementMethod(LinkMovementMethod.getInstance());
		headerTextView.setText(span);
	}

}

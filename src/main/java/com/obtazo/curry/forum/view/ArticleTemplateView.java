/*
 * Binds the full article card and then lists up to two of its most recent replies underneath. Each
 * reply appears as "nickname : short content", with the nickname in black and emoji decorated at
 * the view's text size. The field initializers run after the super constructor, which receives
 * `R.layout.template_article`, so their lookups rely on that layout being inflated by then.
 */
package com.obtazo.curry.forum.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtazo.curry.R;
import com.obtazo.curry.chat.EmojiUtil;
import com.obtazo.curry.forum.model.ArticleViewModel;
import com.obtazo.curry.forum.model.article.ArticleReply;

import java.util.List;

public class ArticleTemplateView extends AbstractArticleTemplateView {
	private LinearLayout replyLayout = (LinearLayout) this.findViewById(R.id.replyLayout);
	private TextView firstReplyTextView = (TextView) this.findViewById(R.id.firstReplyTextView);
	private TextView secondReplyTextView = (TextView) this.findViewById(R.id.secondReplyTextView);

	public ArticleTemplateView(Context context) {
		this(context, null);
	}

	public ArticleTemplateView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.template_article);
	}

	@Override
	public void bind(ArticleViewModel articleViewModel, boolean hideTitle) {
		super.bind(articleViewModel, hideTitle);

		bindReplyTextView(articleViewModel.getRecentReplies());
	}

	private void bindReplyTextView(List<ArticleReply> recentReplies) {
		// Both lines are reset first so that a rebind with fewer replies leaves no text from an
		// earlier article.
		firstReplyTextView.setVisibility(View.GONE);
		secondReplyTextView.setVisibility(View.GONE);
		if (recentReplies.isEmpty()) {
			replyLayout.setVisibility(View.GONE);
			return;
		}
		replyLayout.setVisibility(View.VISIBLE);
		if (recentReplies.size() > 0) {
			setReplyText(firstReplyTextView, recentReplies.get(0));
		}
		// Any replies beyond the second are not shown.
		if (recentReplies.size() > 1) {
			setReplyText(secondReplyTextView, recentReplies.get(1));
		}
	}

	private void setReplyText(TextView textView, ArticleReply articleReply) {
		final String replyText = articleReply.getCreatorNickname() + " : "
				+ articleReply.getArticleReplyBody().getShortContent();
		Spannable wordSpan = new SpannableString(replyText);
		// The black span runs from 0 to the first " : ". For "amy : hi" that is 0..3, which covers
		// just the nickname.
		wordSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0, replyText.indexOf(" : "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(EmojiUtil.decorateEmoji(getContext(), wordSpan, textView.getTextSize()));
		textView.setVisibility(View.VISIBLE);
	}
}

/*
 * Shows a plain text reply: doUpdate takes the TextReply body, adds emoji spans sized to the text
 * view and then mention spans, and sets the result on a text view whose font size comes from
 * preferences at construction.
 */
package com.obtazo.curry.forum.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.chat.EmojiUtil;
import com.obtazo.curry.forum.model.article.ArticleReply;
import com.obtazo.curry.forum.model.article.TextReply;

public class TextReplyView extends ArticleReplyView {

    private final TextView textReplyContentTextView;

    public TextReplyView(Context context) {
        super(context, R.layout.item_article_text_reply);
        textReplyContentTextView = (TextView) findViewById(R.id.textReplyContentTextView);
        textReplyContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, CurryManagers.pref.getFontSize());
    }

    @Override
    protected void doUpdate(ArticleReply articleReply, View.OnLongClickListener imageLongClickListener) {
        TextReply reply = (TextReply) articleReply.getArticleReplyBody();

        String content = reply.getContent();
        // A null body content becomes an empty string so the spannable can still be built; unlike
        // picture replies, empty or blank text keeps the view visible.
        if (content == null) {
            content = "";
        }
        Spannable spannable = new SpannableString(content);

        // Emoji spans are added before mention spans, both on the same spannable.
        EmojiUtil.setEmojiSpan(getContext(), spannable, textReplyContentTextView.getTextSize());
        setMentionSpan(spannable, articleReply);
        textReplyContentTextView.setText(spannable);
    }

}

/*
 * Fallback for reply types this client cannot render: it reuses the text reply layout at the
 * preferred font size, colors the text red, and always shows a fixed upgrade message.
 */
package com.obtazo.curry.forum.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.forum.model.article.ArticleReply;

public class UnknownReplyView extends ArticleReplyView {

    private final TextView textReplyContentTextView;

    public UnknownReplyView(Context context) {
        super(context, R.layout.item_article_text_reply);
        textReplyContentTextView = (TextView) findViewById(R.id.textReplyContentTextView);
        textReplyContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, CurryManagers.pref.getFontSize());
        textReplyContentTextView.setTextColor(Color.RED);
    }

    @Override
    protected void doUpdate(ArticleReply articleReply, View.OnLongClickListener imageLongClickListener) {
        // The reply and the long-click listener are ignored; every bind shows the same string
        // resource.
        textReplyContentTextView.setText(R.string.unknown_please_upgrade);
    }

}

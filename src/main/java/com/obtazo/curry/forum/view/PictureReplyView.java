/*
 * Renders a reply made of an optional caption and one picture, reusing the same view for whichever
 * reply it is bound to. The constructor applies the preferred font size and a loading placeholder,
 * and doUpdate fills the caption with emoji and mention spans, or hides it when blank. doUpdate
 * then loads the first thumbnail's medium image, opens the full-size viewer on tap, and stores the
 * reply as the image's tag before attaching the caller's long-click listener.
 */
package com.obtazo.curry.forum.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.chat.EmojiUtil;
import com.obtazo.curry.forum.ForumImageViewerActivity;
import com.obtazo.curry.forum.model.article.ArticleReply;
import com.obtazo.curry.forum.model.article.PictureReply;
import com.obtazo.volley.toolbox.NetworkImageView;

import org.apache.commons.lang3.StringUtils;

public class PictureReplyView extends ArticleReplyView {

    private final TextView replyContentTextView;
    private final NetworkImageView pictureReplyImageView;

    public PictureReplyView(Context context) {
        super(context, R.layout.item_article_picture_reply);
        replyContentTextView = (TextView) findViewById(R.id.textReplyContentTextView);
        // Font size is read from preferences in sp once, at construction, so a later preference
        // change only affects newly created views.
        replyContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, CurryManagers.pref.getFontSize());

        pictureReplyImageView = (NetworkImageView) findViewById(R.id.pictureReplyImageView);
        // An indeterminate progress drawable, centered without scaling up, is shown until the
        // network image arrives.
        pictureReplyImageView.setDefaultImageResId(R.drawable.progress_bar_indeterminate_m, ImageView.ScaleType.CENTER_INSIDE, CurryManagers.imageLoader);
    }

    @Override
    protected void doUpdate(ArticleReply articleReply, View.OnLongClickListener imageLongClickListener) {
        // Assumes the reply body is a PictureReply; any other body type throws ClassCastException.
        PictureReply reply = (PictureReply) articleReply.getArticleReplyBody();

        // Null, empty and whitespace-only captions all hide the text view, so "   " shows no
        // caption at all.
        if (StringUtils.isBlank(reply.getContent())) {
            replyContentTextView.setVisibility(View.GONE);
        } else {
            Spannable spannable = new SpannableString(reply.getContent());

            replyContentTextView.setVisibility(View.VISIBLE);
            // Emoji spans are sized from the view's current text size in pixels and added before
            // mention spans, both on the same spannable, before it is handed to setText.
            EmojiUtil.setEmojiSpan(getContext(), spannable, replyContentTextView.getTextSize());
            setMentionSpan(spannable, articleReply);
            replyContentTextView.setText(spannable);
        }

        // Only the first thumbnail entry is used; an empty thumbnail list would throw
        // IndexOutOfBoundsException.
        pictureReplyImageView.setImageUrl(reply.resolveThumbnailUrls().get(0).resolveMedium(), CurryManagers.imageLoader);
        // The tap handler resolves the original-size URL of that same first entry when clicked,
        // not at bind time.
        pictureReplyImageView.setOnClickListener(v -> getContext().startActivity(new ForumImageViewerActivity.CreateIntent(getContext(), reply.resolveThumbnailUrls().get(0).getOriginal())));
        pictureReplyImageView.setTag(articleReply);
        pictureReplyImageView.setOnLongClickListener(imageLongClickListener);
    }

}

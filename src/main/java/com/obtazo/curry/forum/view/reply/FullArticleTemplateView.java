/*
 * A vertical LinearLayout that inflates a fixed article template into itself. Views added
 * afterwards, such as XML children, are redirected into the template's content frame.
 */
package com.obtazo.curry.forum.view.reply;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obtazo.curry.R;

public class FullArticleTemplateView extends LinearLayout {
    private final FrameLayout content;
    /**
     * Set to true only after the template is inflated. The inflate call's own addView therefore
     * goes to super and attaches the template directly to this layout.
     */
    private boolean addToContent;

    public FullArticleTemplateView(Context context) {
        this(context, null);
    }

    public FullArticleTemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        View view = LayoutInflater.from(context).inflate(R.layout.template_article_full, this, true);
        content = (FrameLayout) view.findViewById(R.id.content);
        addToContent = true;
    }

    @Override
    public void addView(@NonNull View child, int index, ViewGroup.LayoutParams params) {
        if (addToContent) {
            // Only the width and height of params are carried over to the content frame; the index
            // is dropped, so redirected children are appended in order.
            content.addView(child, params.width, params.height);
        } else {
            super.addView(child, index, params);
        }
    }
}

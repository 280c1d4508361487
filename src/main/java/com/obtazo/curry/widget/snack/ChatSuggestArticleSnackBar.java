package com.obtazo.curry.widget.snack;

import android.support.design.snackbar.ContentViewCallback;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obtazo.curry.R;
import com.obtazo.curry.forum.model.article.Article;

/**
 * Snackbar that suggests a board article in the chat room. The caller makes its view clickable to
 * open the article.
 */
public class ChatSuggestArticleSnackBar extends BaseTransientBottomBar<ChatSuggestArticleSnackBar> {

    /**
     * Like Snackbar.make: the bar is placed in the nearest CoordinatorLayout above view, or else in
     * the window's content frame. duration is a BaseTransientBottomBar LENGTH_ constant or a time
     * in milliseconds.
     */
    public static ChatSuggestArticleSnackBar make(View view, Article article, int duration) {
        ViewGroup parent = findSuitableParent(view);
        View content = LayoutInflater.from(parent.getContext()).inflate(R.layout.snackbar_chat_suggest_article, parent, false);
        ((TextView) content.findViewById(R.id.suggestArticleTitle)).setText(article.getTitle());
        ChatSuggestArticleSnackBar snackBar = new ChatSuggestArticleSnackBar(parent, content, new FadeContentViewCallback(content));
        snackBar.setDuration(duration);
        return snackBar;
    }

    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        while (view != null) {
            if (view instanceof CoordinatorLayout) {
                return (ViewGroup) view;
            }
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    return (ViewGroup) view;
                }
                fallback = (ViewGroup) view;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return fallback;
    }

    private ChatSuggestArticleSnackBar(ViewGroup parent, View content, ContentViewCallback contentViewCallback) {
        super(parent, content, contentViewCallback);
    }

    /**
     * Fades the content in and out while the bar slides.
     */
    private static class FadeContentViewCallback implements ContentViewCallback {
        private final View content;

        FadeContentViewCallback(View content) {
            this.content = content;
        }

        @Override
        public void animateContentIn(int delay, int duration) {
            content.setAlpha(0f);
            content.animate().alpha(1f).setDuration(duration).setStartDelay(delay).start();
        }

        @Override
        public void animateContentOut(int delay, int duration) {
            content.setAlpha(1f);
            content.animate().alpha(0f).setDuration(duration).setStartDelay(delay).start();
        }
    }
}

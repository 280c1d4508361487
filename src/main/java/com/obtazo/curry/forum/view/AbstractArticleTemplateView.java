/*
 * Compound view that inflates a given layout into itself and fills its article widgets from an
 * ArticleViewModel. Children added after construction are moved into the inflated R.id.content
 * frame instead of this LinearLayout. bind always sets the top flag, counts and credit, then
 * either hides the title and header container or fills it. bindUnknown shows a placeholder title
 * instead. The top flag, count, credit and header views may be missing from the layout, and each
 * binder skips a null one.
 */
package com.obtazo.curry.forum.view;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtazo.curry.BuildConfig;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.chat.EmojiUtil;
import com.obtazo.curry.forum.model.ArticleViewModel;

import org.apache.commons.lang3.StringUtils;

public class AbstractArticleTemplateView extends LinearLayout {
    private FrameLayout content;
    /**
     * Starts false, so the inflation inside the constructor attaches the layout to this view
     * itself. Once set true, every later child is redirected into the content frame.
     */
    private boolean addToContent;
    private final TextView articleTitleTextView;
    private final TextView replyCountTextView;
    private final TextView likeCountTextView;
    private final TextView creditView;
    private final View topArticleFlag;
    private final TextView headerTextView;
    private final View contentFrameLayout;

    public AbstractArticleTemplateView(Context context, AttributeSet attrs, int layout) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // With attachToRoot true, inflate returns this view, so the lookup searches the whole
        // inflated tree.
        content = (FrameLayout) LayoutInflater.from(context).inflate(layout, this, true).findViewById(R.id.content);
        addToContent = true;

        articleTitleTextView = (TextView) findViewById(R.id.articleTitleTextView);
        replyCountTextView = (TextView) findViewById(R.id.replyCountTextView);
        likeCountTextView = (TextView) findViewById(R.id.likeCountTextView);
        creditView = (TextView) findViewById(R.id.creditView);
        topArticleFlag = findViewById(R.id.topArticleFlag);
        headerTextView = (TextView) findViewById(R.id.headerTextView);
        contentFrameLayout = findViewById(R.id.contentFrameLayout);
    }

    /**
     * Redirected children are added with only the width and height taken from params, and index is
     * not used. Other layout parameters such as margins are not carried over.
     */
    @Override public void addView(@NonNull View child, int index, ViewGroup.LayoutParams params) {
        if (addToContent)
            content.addView(child, params.width, params.height);
        else
            super.addView(child, index, params);
    }

    final public void bind(ArticleViewModel articleViewModel) {
        bind(articleViewModel, false);
    }

    @CallSuper
    public void bind(ArticleViewModel articleViewModel, boolean hideHeaderAndTitle) {
        bindTopFlag(articleViewModel);
        bindReplyCount(articleViewModel);
        bindLikeCount(articleViewModel);
        bindCredit(articleViewModel);

        // When hidden, the title and header are not rebound and keep whatever text they held
        // before.
        if (hideHeaderAndTitle) {
            contentFrameLayout.setVisibility(GONE);
        } else {
            contentFrameLayout.setVisibility(VISIBLE);
            bindTitle(articleViewModel);
            bindHeader(articleViewModel);
        }
    }

    private void bindHeader(ArticleViewModel articleViewModel) {
        if (headerTextView != null)
            headerTextView.setText(EmojiUtil.decorateEmoji(getContext(), StringUtils.trim(articleViewModel.getArticleBody().getHeader()), (int) headerTextView.getTextSize()));
    }

    private void bindTitle(ArticleViewModel articleViewModel) {
        // A null or empty title hides the title view entirely.
        if (StringUtils.isEmpty(articleViewModel.getTitle())) {
            articleTitleTextView.setVisibility(GONE);
        } else {
            // apply color for deleted article on title
            articleTitleTextView.setVisibility(VISIBLE);
            // The pink colour applies only when the preference to show deleted articles is on.
            // Otherwise a deleted article gets the normal grey.
            boolean deleted = CurryManagers.pref.isShowDeleteArticle() && articleViewModel.isDeleted();
            if (deleted)
                articleTitleTextView.setTextColor(0xFFFFAAAA);
            else
                articleTitleTextView.setTextColor(0xFF899294);

            articleTitleTextView.setText(EmojiUtil.decorateEmoji(
                    getContext(), StringUtils.trim(articleViewModel.getTitle()), // EMOJI decoration
                    (int) articleTitleTextView.getTextSize())
            );
        }
    }

    /**
     * Binds the same counters and credit as bind, but shows the upgrade placeholder as the title.
     * The header and content frame are left as they were.
     */
    public void bindUnknown(ArticleViewModel articleViewModel, Long localLastUpdateTimeForBoard) {
        bindTopFlag(articleViewModel);
        bindReplyCount(articleViewModel);
        bindLikeCount(articleViewModel);
        bindCredit(articleViewModel);
        articleTitleTextView.setVisibility(VISIBLE);
        articleTitleTextView.setText(R.string.unknown_please_upgrade);
    }

    private void bindTopFlag(ArticleViewModel articleViewModel) {
        if (topArticleFlag != null) {
            if (articleViewModel.isShowAsTop()) {
                topArticleFlag.setVisibility(VISIBLE);
            } else {
                topArticleFlag.setVisibility(GONE);
            }
        }
    }

    private void bindReplyCount(ArticleViewModel articleViewModel) {
        if (replyCountTextView != null) {
            replyCountTextView.setText(getContext().getString(R.string.article_reply_count, articleViewModel.getReplyCount()));
        }
    }

    private void bindLikeCount(ArticleViewModel articleViewModel) {
        if (likeCountTextView != null) {
            likeCountTextView.setText(getContext().getString(R.string.article_like_count, articleViewModel.getLikeCount()));
        }
    }

    private void bindCredit(ArticleViewModel articleViewModel) {
        if (creditView != null) {
            // for official release, we do not show for the end user!!
            if (BuildConfig.SIGNED_AS_RELEASE) {
                creditView.setVisibility(GONE);
            } else {
                creditView.setVisibility(VISIBLE);
                CurryManagers.accountDaemon.getCreditByUid(articleViewModel.getCreatorUid())
                        .consume(credit -> {
                            // The text is set only when the returned credit belongs to the creator
                            // that was requested.
                            if (credit.getUid().equals(articleViewModel.getCreatorUid())) {
                                // The division binds before the subtraction. Example: 10 likes and
                                // a reported score of 4 print "like:10 - reported:4/2 = 8".
                                creditView.setText(String.format("like:%d - reported:%d/2 = %d", credit.getBeLikedCount(), credit.getBeReportedScore(), credit.getBeLikedCount() - credit.getBeReportedScore() / 2));
                            }
                        });
            }
        }
    }
}

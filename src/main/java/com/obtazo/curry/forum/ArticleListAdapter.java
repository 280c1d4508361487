/*
 * Holds the articles shown in a list and applies changes to one article at a time: deletion,
 * reporting, reply counts, likes, viewed state and deleted replies. Each change goes through one
 * lookup that scans the shared articlesViewModels list from the base class by article id. A
 * callback then replaces the matching item with the value its with-method returns, and only that
 * row is refreshed.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.forum.model.ArticleViewModel;
import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.curry.forum.model.article.ArticleReply;
import com.obtazo.curry.forum.widget.OnLikeListener;

import java.util.List;

public class ArticleListAdapter extends AbstractArticleListAdapter<Article> {

    public ArticleListAdapter( OnClickListener<ArticleViewModel> onItemClickListener, OnLikeListener<ArticleViewModel> onLikeListener ) {
        // The base constructor takes the like listener first, so the arguments are passed in the
        // opposite order to this constructor's parameters.
        super( onLikeListener, onItemClickListener );
    }

    public String getLastArticleId() {
        // Returns null when the list is empty; otherwise returns the id of the final item.
        return articlesViewModels.isEmpty() ? null : articlesViewModels.get( articlesViewModels.size() - 1 ).getArticleId();
    }

    /**
     * Linear scan that stops at the first matching id. If no article matches, nothing is replaced
     * and no row is notified.
     */
    private void updateArticle( String articleId, Consumer consumer ) {
        for ( int i = 0; i < articlesViewModels.size(); i++ ) {
            Article article = articlesViewModels.get( i );
            if ( article.getArticleId().equals( articleId ) ) {
                consumer.run( article, i );
                // Notifies only after the callback has stored the new value, so the row is rebound
                // with the updated article.
                notifyItemChanged( i );
                break;
            }
        }
    }

    @Override
    public void updateDeletedArticle( String articleId ) {
        updateArticle( articleId, ( article, index ) -> articlesViewModels.set( index, article.withDeleted() ) );
    }

    @Override
    public void updateReportedArticle( String articleId ) {
        updateArticle( articleId, ( article, index ) -> articlesViewModels.set( index, article.withReported() ) );
    }

    @Override
    public void updateReplyCount( String articleId, ArticleReply articleReply, int diff ) {
        updateArticle( articleId, ( article, index ) -> articlesViewModels.set( index, article.withReplyCountDiff( articleReply, diff ) ) );
    }

    @Override
    public void updateLocalLike( String articleId, Long newCount ) {
        updateArticle( articleId, ( article, index ) -> {
            article = article.withLocalLiked();
            // A null count keeps the existing like count, and the liked flag is still set.
            if ( newCount != null ) {
                article = article.withLikeCount( newCount );
            }
            articlesViewModels.set( index, article );
        } );
    }

    /**
     * Runs a separate scan for each id, so like counts stay unchanged.
     */
    public void updateLocalLike( List<String> articleIds ) {
        for ( String articleId : articleIds ) {
            updateLocalLike( articleId, null );
        }
    }

    public void markAsViewed( String articleId ) {
        updateArticle( articleId, ( article, index ) -> articlesViewModels.set( index, article.withHasViewed() ) );
    }

    public void updateDeletedReplyArticle( String articleId, String replyId ) {
        updateArticle( articleId, ( article, index ) -> articlesViewModels.set( index, article.withReplyDeleted( replyId ) ) );
    }

    /** Replaces the article found at the given position; the adapter then refreshes that item. */
    interface Consumer {
        void run( Article article, int index );
    }
}

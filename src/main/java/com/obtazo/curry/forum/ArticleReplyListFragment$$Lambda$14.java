/*
 * Supplies the load-more callback for a LoadMoreRecyclerView by delegating to the fragment's
 * tryListReply.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.widget.LoadMoreRecyclerView;
import com.obtazo.future.IFuture;

final class ArticleReplyListFragment$$Lambda$14 implements LoadMoreRecyclerView.OnLoadMoreListener {
    private final ArticleReplyListFragment fragment;

    private ArticleReplyListFragment$$Lambda$14(ArticleReplyListFragment articleReplyListFragment) {
        this.fragment = articleReplyListFragment;
    }

    public static LoadMoreRecyclerView.OnLoadMoreListener lambdaFactory$(ArticleReplyListFragment articleReplyListFragment) {
        return new ArticleReplyListFragment$$Lambda$14(articleReplyListFragment);
    }

    @Override
    public IFuture onLoadMore() {
        // The IFuture from tryListReply goes back unchanged to whoever called onLoadMore, so the
        // fragment alone decides which request runs and when it completes.
        return this.fragment.tryListReply();
    }
}

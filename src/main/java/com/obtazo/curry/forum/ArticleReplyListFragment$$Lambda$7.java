/*
 * Consumer that pushes board voting info straight into an ArticleAndReplyListAdapter. It holds
 * only the adapter, not the fragment.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.forum.model.voting.BoardVotingAllInfo;
import com.obtazo.curry.forum.view.reply.ArticleAndReplyListAdapter;
import com.obtazo.future.Consumer;

import java.lang.invoke.LambdaForm$Hidden;

final class ArticleReplyListFragment$$Lambda$7 implements Consumer<BoardVotingAllInfo> {
    private final ArticleAndReplyListAdapter adapter;

    private ArticleReplyListFragment$$Lambda$7(ArticleAndReplyListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Each call makes a new consumer bound to the given adapter.
     */
    public static Consumer<BoardVotingAllInfo> lambdaFactory$(ArticleAndReplyListAdapter adapter) {
        return new ArticleReplyListFragment$$Lambda$7(adapter);
    }

    @Override
    @LambdaForm$Hidden
    public void accept(BoardVotingAllInfo boardVotingInfo) {
        // The received value is passed to the adapter as is; accept declares no checked
        // exceptions, unlike the fragment-bound consumers.
        adapter.updateBoardVotingAllInfo(boardVotingInfo);
    }
}

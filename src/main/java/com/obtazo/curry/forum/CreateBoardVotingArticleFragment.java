/*
 * Turns the article editor into a vote-preview screen: it reads the BoardVotingDto passed under
 * "BOARD_VOTING_DTO", switches to VOTING mode and shows that vote's preview. The draft hooks do
 * nothing here, so this screen never saves or restores a draft.
 */
package com.obtazo.curry.forum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.model.forum.vote.BoardVotingDto;

public class CreateBoardVotingArticleFragment extends CreateArticleFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        BoardVotingDto boardVotingDto = (BoardVotingDto) getArguments().getSerializable("BOARD_VOTING_DTO");
        changeMode(CreateArticleMode.VOTING);
        showVotingPreview(boardVotingDto);

        return view;
    }

    protected void showVotingPreview(BoardVotingDto boardVotingDto) {
        setVotingPreview(boardVotingDto);
        editView.onModeChanged(CreateArticleFragment.CreateArticleMode.EMPTY, CreateArticleFragment.CreateArticleMode.VOTING);
    }

    @Override
    protected void saveDraftIfRequired() {
    }

    @Override
    protected void throttleSaveDraft() {
    }

    /**
     * Returning false tells callers there was no draft to restore.
     */
    @Override
    public boolean restoreFromDraft() {
        return false;
    }
}

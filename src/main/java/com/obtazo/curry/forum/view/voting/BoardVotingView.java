/*
 * Shows one board voting in an inflated layout: bindBoardVoting passes the voting and its counts
 * to a preview layout and a state view, then picks which overlay to show from the voting's
 * resolved state. The constructor looks up every child view once, so binding can be repeated on
 * the same instance.
 */
package com.obtazo.curry.forum.view.voting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obtazo.curry.R;
import com.obtazo.curry.forum.model.voting.BoardVotingAllInfo;
import com.obtazo.curry.forum.widget.BoardVotingStateView;
import com.obtazo.curry.forum.widget.VotingInfoDtoLayout;
import com.obtazo.curry.model.forum.vote.BoardVotingDto;
import com.obtazo.curry.model.forum.vote.BoardVotingState;

public class BoardVotingView extends LinearLayout {
	private final VotingInfoDtoLayout boardVotingInfoLayout;
	private final View voteFailedOverlayView;
	private final View voteProgressingOverlayView;
	private final BoardVotingStateView votingStateView;
	
	public BoardVotingView(Context context) {
		this(context, null);
	}

	public BoardVotingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = LayoutInflater.from(context).inflate(R.layout.view_board_voting, this, true);
		boardVotingInfoLayout = (VotingInfoDtoLayout)view.findViewById(R.id.votingPreviewer);
		votingStateView = (BoardVotingStateView)view.findViewById(R.id.votingStateView);
		// The state overlay is made visible once here and is not hidden again anywhere in this
		// class.
		findViewById(R.id.votingStateOverlay).setVisibility(View.VISIBLE);
		voteFailedOverlayView = findViewById(R.id.voteFailedOverlayView);
		voteProgressingOverlayView = findViewById(R.id.voteProgressingOverlayView);
	}

	/**
	 * A null argument leaves the view and its overlays exactly as they were, since visibility is
	 * only ever set here and never cleared.
	 */
	public void bindBoardVoting(BoardVotingAllInfo allInfo) {
		if (allInfo != null){
			setVisibility(View.VISIBLE);
			BoardVotingDto votingDto = allInfo.getBoardVotingDto();
			boardVotingInfoLayout.setInfo(votingDto);
			votingStateView.setDto(allInfo);
			
			// FAIL shows the failed overlay and hides the progressing one, so the two overlays are
			// never visible together after a bind.
			if (votingDto.resolveState().equals(BoardVotingState.FAIL)) {
				voteFailedOverlayView.setVisibility(View.VISIBLE);
				voteProgressingOverlayView.setVisibility(View.GONE);
			} else if (votingDto.resolveState().equals(BoardVotingState.PROGRESS)){
				voteFailedOverlayView.setVisibility(View.GONE);
				voteProgressingOverlayView.setVisibility(View.VISIBLE);
			} else {
				voteFailedOverlayView.setVisibility(View.GONE);
				voteProgressingOverlayView.setVisibility(View.VISIBLE);
			}
		}
	}
}

/*
 * Binds one row of the voting list: the voting details and state view are filled from the wrapper,
 * and a promote-and-close button bar appears only for the current user's own voting while it is in
 * progress. The promote button opens article creation with the voting, and the close button hands
 * the voting to the adapter's listener through its tag.
 */
package com.obtazo.curry.forum.voting;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.forum.CreateArticleActivity;
import com.obtazo.curry.forum.model.voting.BoardVotingAllInfo;
import com.obtazo.curry.forum.widget.AboutVotingInfoDtoLayout;
import com.obtazo.curry.forum.widget.BoardVotingStateView;
import com.obtazo.curry.model.forum.vote.BoardVotingState;

public class AboutBoardVotingViewHolder extends RecyclerView.ViewHolder {
	private final AboutVotingInfoDtoLayout boardVotingView;
	private final View promoteBtnsLayout;
	private final Button promoteButton;
	private final Button closeButton;
	private final BoardVotingStateView votingStateView;

	public AboutBoardVotingViewHolder(View itemView) {
		super(itemView);
		boardVotingView = (AboutVotingInfoDtoLayout)itemView.findViewById(R.id.boardVotingView);
		votingStateView = (BoardVotingStateView)itemView.findViewById(R.id.votingStateView);
		promoteBtnsLayout = itemView.findViewById(R.id.promoteBtnsLayout);
		promoteButton = (Button)itemView.findViewById(R.id.promoteButton);
		closeButton = (Button)itemView.findViewById(R.id.closeButton);
	}
	
	public void bind(final BoardVotingAllInfo boardVotingAllInfo, View.OnClickListener onClickListener) {
		boardVotingView.setInfo(boardVotingAllInfo.getBoardVotingDto());
		votingStateView.setDto(boardVotingAllInfo);
		// Both conditions must hold; otherwise the bar is hidden, so a recycled holder does not
		// keep showing buttons from an earlier row.
		if (CurryManagers.pref.getUid().equals(boardVotingAllInfo.getBoardVotingDto().getCreatorUid()) && 
				boardVotingAllInfo.getBoardVotingDto().resolveState() == BoardVotingState.PROGRESS) {
			promoteBtnsLayout.setVisibility(View.VISIBLE);
			promoteButton.setOnClickListener((View _view) -> {
				itemView.getContext().startActivity(
						CreateArticleActivity.CreateIntent.of(
								itemView.getContext(), 
								boardVotingAllInfo.getBoardVotingDto(),
								IAnalyticsService.CreateArticleFrom.finish_create_voting));
			});
			// The fragment's close listener casts this tag to BoardVotingDto, so the tag and the
			// listener must be set together.
			closeButton.setTag(boardVotingAllInfo.getBoardVotingDto());
			closeButton.setOnClickListener(onClickListener);
		} else {
			promoteBtnsLayout.setVisibility(View.GONE);
		}
	}
}

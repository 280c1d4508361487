/*
 * Shows a board vote and, when the viewer may vote, the agree and disagree buttons. bind gives the
 * voting data to BoardVotingView, then picks one of three button states. They are hidden when the
 * viewer created the vote or it is no longer in progress, enabled when the viewer hasn't voted,
 * and disabled with the chosen side marked once the viewer has voted.
 */
package com.obtazo.curry.forum.view.reply;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.forum.model.voting.BoardVotingAllInfo;
import com.obtazo.curry.forum.view.voting.BoardVotingView;
import com.obtazo.curry.model.forum.vote.BoardVotingState;

import org.apache.commons.lang3.StringUtils;

public class BoardVotingArticleViewHolder extends RecyclerView.ViewHolder {
    private final BoardVotingView boardVotingView;
    private final View votingBtnsLayout;
    private final ImageButton voteAgreeBtn;
    private final ImageButton voteDisagreeBtn;
    private final TextView askToVoteText;

    public BoardVotingArticleViewHolder(View itemView) {
        super(itemView);
        boardVotingView = (BoardVotingView) itemView.findViewById(R.id.boardVotingView);
        votingBtnsLayout = itemView.findViewById(R.id.votingBtnsLayout);
        voteAgreeBtn = (ImageButton) itemView.findViewById(R.id.voteAgreeButton);
        voteDisagreeBtn = (ImageButton) itemView.findViewById(R.id.voteDisagreeButton);
        askToVoteText = (TextView) itemView.findViewById(R.id.voteAskToVoteText);
    }

    /**
     * A null voting info leaves every view as it was from the previous bind.
     */
    public void bind(final BoardVotingAllInfo boardVotingAllInfo, View.OnClickListener onVoteAgree, View.OnClickListener onVoteDisagree) {
        if (boardVotingAllInfo != null) {
            boardVotingView.bindBoardVoting(boardVotingAllInfo);
            // The viewer's uid comes from preferences; StringUtils.equals treats two nulls as
            // equal and one null as unequal.
            if (!StringUtils.equals(CurryManagers.pref.getUid(), boardVotingAllInfo.getBoardVotingDto().getCreatorUid())
                    //如果结束了, 按钮不显示
                    && boardVotingAllInfo.getBoardVotingDto().resolveState() == BoardVotingState.PROGRESS) {

                askToVoteText.setText(R.string.board_voting_ask_to_vote);
                votingBtnsLayout.setVisibility(View.VISIBLE);

                // Listeners are attached only in this branch; when an earlier vote exists, the
                // disabled buttons ignore taps.
                if (!boardVotingAllInfo.hasVoteAgree() && !boardVotingAllInfo.hasVoteDisagree()) {
                    //什么都没投
                    voteAgreeBtn.setEnabled(true);
                    voteDisagreeBtn.setEnabled(true);
                    voteAgreeBtn.setSelected(false);
                    voteDisagreeBtn.setSelected(false);
                    voteAgreeBtn.setOnClickListener(onVoteAgree);
                    voteDisagreeBtn.setOnClickListener(onVoteDisagree);
                } else {
                    //投票了
                    voteDisagreeBtn.setSelected(boardVotingAllInfo.hasVoteDisagree());
                    voteDisagreeBtn.setEnabled(false);
                    voteAgreeBtn.setSelected(boardVotingAllInfo.hasVoteAgree());
                    voteAgreeBtn.setEnabled(false);
                    askToVoteText.setText(R.string.board_voting_finish_vote);
                }
            } else {
                votingBtnsLayout.setVisibility(View.GONE);
            }

        }
    }
}

/*
 * Shows the state of a board vote by making at most one of three panels visible: success, progress
 * or failed. setDto hides all three, then chooses one from the vote's resolved state. In the
 * success case a button opens the target board's article list. In the progress case a text shows
 * the remaining days and the agree count.
 */
package com.obtazo.curry.forum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtazo.curry.R;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.forum.ArticleListActivity;
import com.obtazo.curry.forum.model.voting.BoardVotingAllInfo;
import com.obtazo.curry.model.forum.vote.BoardVotingDto;

import java.util.Date;

public class BoardVotingStateView extends RelativeLayout {

    private View failedView;
    private View stateProgressView;
    private View successView;
    private final Button gotoBoardBtn;
    private TextView votingStateTextView;

    public BoardVotingStateView(Context context) {
        this(context, null);
    }

    public BoardVotingStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final View view = LayoutInflater.from(context).inflate(R.layout.view_board_voting_state_view, this, true);
        failedView = view.findViewById(R.id.failedView);
        stateProgressView = view.findViewById(R.id.progressView);
        successView = view.findViewById(R.id.successView);
        gotoBoardBtn = (Button) view.findViewById(R.id.gotoBoardBtn);
        votingStateTextView = (TextView) view.findViewById(R.id.votingStateTextView);
    }

    public void setDto(BoardVotingAllInfo boardVotingAllInfo) {
        final BoardVotingDto boardVotingDto = boardVotingAllInfo.getBoardVotingDto();
        // All panels are hidden first, so a view that gets setDto again never keeps a panel from
        // an earlier state.
        stateProgressView.setVisibility(GONE);
        failedView.setVisibility(GONE);
        successView.setVisibility(GONE);
        switch (boardVotingDto.resolveState()) {
            case SUCCESS:
                successView.setVisibility(VISIBLE);
                gotoBoardBtn.setOnClickListener(v -> {
                    getContext().startActivity(ArticleListActivity.CreateIntent.of(getContext(), boardVotingDto.getTargetBoardId(),
                            IAnalyticsService.ForumBoardFrom.voting_article));
                });
                break;
            case PROGRESS:
                stateProgressView.setVisibility(VISIBLE);
                // Both values are millisecond times, the current clock against the vote's end
                // time.
                int remainingDays = getRemainingDays(new Date().getTime(), boardVotingDto.getEndTime());
                // The format string receives the remaining days first and the agree count second.
                votingStateTextView.setText(String.format(
                        getContext().getString(R.string.board_voting_state_progress), remainingDays, boardVotingAllInfo.getAgreeCount()));
                votingStateTextView.setTextColor(0xff82ACE8);
                break;
            case FAIL:
                failedView.setVisibility(VISIBLE);
                break;
        }
    }

    public int getRemainingDays(long currentTime, long time) {
        // The absolute difference in milliseconds is cut down to whole days, and one is added, so
        // any partial day counts as a full day. For example, 36 hours (129,600,000 ms) gives 1 + 1
        // = 2, and a difference of 0 gives 1. Because of abs, the order of the two arguments does
        // not matter.
        return (int) (Math.abs(currentTime - time) / 24 / 60 / 60 / 1000 + 1);
    }
}

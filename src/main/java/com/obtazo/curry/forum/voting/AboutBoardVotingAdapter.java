/*
 * Keeps the loaded board votings for a RecyclerView, each wrapped with an optional vote count.
 * Pages are appended through addBoardVotingDtos with no count, and counts arrive later through
 * updateBoardVotingCountDto, which swaps in a new wrapper for the matching id. The close listener
 * given at construction is passed to every bound row.
 */
package com.obtazo.curry.forum.voting;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.R;
import com.obtazo.curry.forum.model.voting.BoardVotingAllInfo;
import com.obtazo.curry.model.forum.vote.BoardVotingCountDto;
import com.obtazo.curry.model.forum.vote.BoardVotingDto;
import com.obtazo.curry.model.forum.vote.BoardVotingState;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AboutBoardVotingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private List<BoardVotingAllInfo> boardVotingInfos = new ArrayList<>();
	private final View.OnClickListener onCloseVoting;
	
	public AboutBoardVotingAdapter(View.OnClickListener onCloseVoting) {
		this.onCloseVoting = onCloseVoting;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new AboutBoardVotingViewHolder(inflater.inflate(R.layout.view_about_board_voting, parent, false));
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		AboutBoardVotingViewHolder ownHolder = (AboutBoardVotingViewHolder)holder;
		ownHolder.bind(boardVotingInfos.get(position), onCloseVoting);
	}
	
	/**
	 * Replaces only the first item whose id equals the count's voting id; for example, a match at
	 * index 3 rebuilds index 3 and refreshes just that row, and with no match, such as after the
	 * list was cleared, the count is dropped.
	 */
	public void updateBoardVotingCountDto(BoardVotingCountDto boardVotingCountDto) {
		for (int i = 0; i < boardVotingInfos.size(); i ++) {
			BoardVotingAllInfo info = boardVotingInfos.get(i);
			if (StringUtils.equals(info.getId(), boardVotingCountDto.getBoardVotingId())) {
				boardVotingInfos.set(i, new BoardVotingAllInfo(info.getBoardVotingDto(), boardVotingCountDto));
				notifyItemChanged(i);
				return;
			}
		}
	}
	
	@Override
	public int getItemCount() {
		return boardVotingInfos.size();
	}

	/**
	 * Returns null for an empty list, which the fragment passes on so that the first page is
	 * requested.
	 */
	public String getLastVotingId() {
		return boardVotingInfos.isEmpty() ? null : boardVotingInfos.get(boardVotingInfos.size() - 1).getId();
	}

	public void addBoardVotingDtos(List<BoardVotingDto> voting) {
		for (BoardVotingDto boardVotingDto : voting) {
			boardVotingInfos.add(new BoardVotingAllInfo(boardVotingDto, null));
		}
		notifyDataSetChanged();
	}

	/**
	 * Counts only the votings loaded so far, so the creation limit in the fragment sees just those
	 * pages.
	 */
	public int getInProgressCount() {
		int count = 0;
		for (int i = 0, size = boardVotingInfos.size(); i < size; i ++) {
			BoardVotingAllInfo info = boardVotingInfos.get(i);
			if (info.getBoardVotingDto().resolveState() == BoardVotingState.PROGRESS) {
				count ++;
			}
		}
		return count;
	}

	public void removeAllItems(){
		boardVotingInfos.clear();
		notifyDataSetChanged();
	}
}

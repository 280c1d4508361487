/*
 * Lists board votings page by page and lets the user create or close one. The load-more list calls
 * loadMoreVotings, which asks the forum daemon for votings after the adapter's last id, appends
 * them, then requests counts for each in-progress one. canLoadMore stops paging after an empty
 * page, and resetAdapter clears the list and restarts loading after a voting is closed or created.
 */
package com.obtazo.curry.forum.voting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.forum.CreateArticleActivity;
import com.obtazo.curry.forum.CreateBoardVotingActivity;
import com.obtazo.curry.model.forum.vote.BoardVotingDto;
import com.obtazo.curry.model.forum.vote.BoardVotingState;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.widget.CustomAlertDialogBuilder;
import com.obtazo.curry.widget.LoadMoreRecyclerView;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.util.List;

public class AboutBoardVotingFragment extends BaseFragment {
	AboutBoardVotingAdapter adapter;
	private View hintText;
	private LoadMoreRecyclerView recyclerView;
	private boolean canLoadMore = true;
	
	public void onCreateBoardVotingFABClicked() {
		// With one in-progress voting already loaded, a toast is shown instead of opening the
		// creation screen.
		if (adapter.getInProgressCount() >= 1) {
			CurryUIs.showToast(getActivity(), R.string.board_voting_limit);
		} else {
			startActivityForResult(CreateBoardVotingActivity.CreateIntent.of(getContext()), AboutBoardVotingActivity.CREATE_BOARD_VOTING);
		}
	}
	 
	final IFuture<Void> loadMoreVotings() {
		// After an empty page, returns an already-finished future and sends no request until
		// resetAdapter sets the flag again.
		if (!canLoadMore) {
			return Futures.value(null);
		}
		final String lastVotingId = adapter.getLastVotingId();
		IFuture<Void> future = addToSession(CurryManagers.forumDaemon.listVotings(lastVotingId))
		.consume((List<BoardVotingDto> voting) -> {
			// An empty page with no last id means there are no votings at all, so the hint is
			// shown; an empty later page only ends paging.
			if (voting.isEmpty()){
				// use hintText as empty
				if (lastVotingId == null) {
					hintText.setVisibility(View.VISIBLE);
				}
				canLoadMore = false;
			} else {
				adapter.addBoardVotingDtos(voting);
				tryFillInProgressVotingCount(voting);
			}
		});
		return future;
	}
	
	/**
	 * Sends one count request per in-progress voting in the page; each reply updates the matching
	 * row by id, in whatever order the replies arrive.
	 */
	private void tryFillInProgressVotingCount(List<BoardVotingDto> voting) {
		for (int i = 0, size = voting.size(); i < size; i ++) {
        	BoardVotingDto dto = voting.get(i);
        	if (dto.resolveState() == BoardVotingState.PROGRESS) {
        		addToSession(CurryManagers.forumDaemon.getBoardVotingCount(dto.getBoardVotingId()))
        		.consume(adapter::updateBoardVotingCountDto);
        	}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.fragment_about_board_voting, container, false);
    	hintText = view.findViewById(R.id.createVotingHintTextView);
    	FloatingActionButton fab = (FloatingActionButton)view.findViewById(R.id.floatingActionButton);
    	fab.setOnClickListener((v) -> onCreateBoardVotingFABClicked());
    	
    	recyclerView = (LoadMoreRecyclerView)view.findViewById(R.id.votingRecyclerView);
    	recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    	// The close button's tag carries its BoardVotingDto, set by the view holder; the close
    	// request is sent from the negative button labelled ok, and on success the whole list is
    	// reloaded so the closed voting's new state shows.
    	adapter = new AboutBoardVotingAdapter((View _view) -> {
    		BoardVotingDto item = (BoardVotingDto)_view.getTag();
    		CustomAlertDialogBuilder.create(getActivity())
    		.setMessage(getString(R.string.board_voting_cancel_confirm, item.getTitle()))
    		.setPositiveButton(R.string.no, null)
    		.setNegativeButton(R.string.ok, (dialog, which) -> {
    			CurryManagers.forumDaemon.closeVoting(item.getBoardVotingId())
    			.consume((Boolean result) -> {
    				if (result) {
    					CurryUIs.showToast(getActivity(), R.string.close_board_voting_success);
    					resetAdapter();
    				} else {
    					CurryUIs.showToast(getActivity(), R.string.close_board_voting_fail);
    				}
    			});
    		})
    		.show();
    	});
    	recyclerView.setAdapter(adapter);
    	recyclerView.setOnLoadMoreListener(this::loadMoreVotings);
    	recyclerView.startLoading();
    	return view;
	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful creation result is handled; the dialog offers an article about the new
		// voting, read from the BoardVotingDto extra when the button is tapped.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == AboutBoardVotingActivity.CREATE_BOARD_VOTING) {
				new AlertDialog.Builder(getActivity())
				.setMessage(R.string.dialog_promote_voting_title)
				.setPositiveButton(R.string.promote_voting_btn, (dialog, which) -> {
					getActivity().startActivity(
							CreateArticleActivity.CreateIntent.of(
									getActivity(), 
									(BoardVotingDto)data.getSerializableExtra("BoardVotingDto"),
									IAnalyticsService.CreateArticleFrom.finish_create_voting));
				})
				.setNegativeButton(R.string.later, null)
				.show();
				// The list reloads at once without waiting for the dialog, so the new voting
				// counts toward the in-progress limit once loaded.
				resetAdapter();
			} 
		} 
	}
	
	/**
	 * The flag is restored before loading restarts so the first page request is not skipped, and
	 * the cleared list makes the last id null again.
	 */
	private void resetAdapter() {
		canLoadMore = true;
		hintText.setVisibility(View.GONE);
		adapter.removeAllItems();
		recyclerView.startLoading();
	}
}

/*
 * Shows a dialog, 70% of the screen tall, that lists the boards the user has joined and returns
 * the chosen one to the hosting activity. initView builds the layout and the adapter, then starts
 * the first load through tryListJoinedBoards. Tapping a board that is deleted or reported opens a
 * prompt whose leave button calls leaveBoard and then reloads the list through the same method.
 * Tapping any other board sets RESULT_OK with an intent built from the board and finishes the
 * activity.
 */
package com.obtazo.curry.forum;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.forum.model.board.ForumBoard;
import com.obtazo.curry.main.MyFavoriteAdapter;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.MoreFutures;
import com.obtazo.curry.widget.CustomAlertDialogBuilder;
import com.obtazo.future.Consumer;
import com.obtazo.future.IFuture;

import java.util.List;

public class SelectGroupFragment extends CustomDialogFragment<ForumBoard> {
	private View contentView;
	private RecyclerView groupRecycler;
	private MyFavoriteAdapter myFavoriteAdapter;
	private TextView remindLayout;
	

	
	@Override
	protected void initView(FrameLayout rootLayout, LayoutInflater inflater) {
		hideBottomSpacing();
		// The height is a fixed share of the screen, for example 0.7 of 2000 px is 1400 px after
		// the int cast.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, 
				(int) (CurryUIs.getScreenHeight(getContext()) * 0.7));
		contentView = inflater.inflate(R.layout.fragment_select_group, rootLayout, false);
		rootLayout.setPadding(0, 0, 0, 0); //remove the padding.
		rootLayout.addView(contentView, layoutParams);
		
		// set the title.
		this.setDialogTitle(R.string.select_create_article_group_title);
		groupRecycler = (RecyclerView) contentView.findViewById(R.id.groupRecyclerView);
		remindLayout = (TextView) contentView.findViewById(R.id.text);
		
		//set up groupRecycler
		groupRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
		
		myFavoriteAdapter = new MyFavoriteAdapter(new OnClickListener<ForumBoard>() {
			@Override
			public void onClick(final ForumBoard board) {
				// Such a board cannot be returned as a result; the only action offered is to leave
				// it.
				if (board.isDeleted() || board.isReported()) {
					CustomAlertDialogBuilder.create(getContext())
					.setTitle(R.string.leave_board_title)
					.setMessage(R.string.board_has_been_deleted)
					.setPositiveButton(R.string.cancel_btn, null)
					.setNegativeButton(R.string.leave_guild_button, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							CurryManagers.forumDaemon.leaveBoard(board.getForumBoardDto()).consume(new Consumer<Void>() {
								@Override
								public void accept(Void input) throws Exception {
									tryListJoinedBoards();
								}
							});
						}
					}).show();
				} else {
					// The result goes to the hosting activity, so this fragment must be attached
					// when a board is tapped.
					getActivity().setResult(Activity.RESULT_OK, getIntentWithData(board));
					getActivity().finish();
				}
			}
		});
		groupRecycler.setAdapter(myFavoriteAdapter);
		
		// try to list joined boards.
		tryListJoinedBoards();
	}
	
	/**
	 * To list my joined boards.
	 */
	private IFuture<Void> tryListJoinedBoards() {
		// The first load and each reload after leaving a board go through throttleOnce with this
		// fixed key.
		return throttleOnce("tryListJoinedBoards", new MoreFutures.Supplier<IFuture<?>>() {
			
			@Override
			public IFuture<Void> supply() {
				return addToSession(CurryManagers.forumDaemon
						.listJoined(CurryManagers.pref.getRecentBoardActions()))
						.consume(new Consumer<List<ForumBoard>>() {

							@Override
							public void accept(List<ForumBoard> joinedList) throws Exception {
								// The reminder text is visible only when no joined boards came
								// back, and the adapter is updated with the list in both cases.
								if (joinedList.size() > 0) {
									remindLayout.setVisibility(View.GONE);
								} else {
									remindLayout.setVisibility(View.VISIBLE);
								}
								myFavoriteAdapter.update(joinedList);
							}
						});
			}
		});
	}
	
}

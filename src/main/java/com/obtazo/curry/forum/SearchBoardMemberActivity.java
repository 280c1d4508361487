/*
 * Lets the user search a board's members by alias and make one of them a moderator, then hands the
 * chosen alias back to the caller through a future. The caller uses start, which builds the launch
 * intent with CreateIntent. Typing in the action-bar search view runs a debounced server query,
 * and its results fill the adapter. Tapping a result asks for confirmation before the moderator
 * request is sent. A successful request sets the activity result and finishes the activity.
 */
package com.obtazo.curry.forum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.lifecycle.ActivityFutureResult;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.model.forum.AccountAliasDto;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.widget.CustomAlertDialogBuilder;
import com.obtazo.curry.widget.ProgressDialogFragment;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

public class SearchBoardMemberActivity extends BaseActivity {

	private String boardId;

	private SearchView searchView;
	private SearchBoardMemberAdapter searchBoardMemberAdapter;

	private IFuture<Void> fetchBoardMemberFuture;

	private View remindLayout;

	/**
	 * Launches the search screen for boardId. The future gets the selected AccountAliasDto, or
	 * null if the activity ends without RESULT_OK or without result data, such as when the user
	 * collapses the search and leaves.
	 */
	public static IFuture<AccountAliasDto> start(IManagedActivity iManagedActivity, String boardId) {
		return new ActivityFutureResult.Builder<AccountAliasDto>()
				.withManagedActivity(iManagedActivity)
			    .withConverter((resultCode, data) -> {
					if (resultCode == RESULT_OK && data != null) {
						// The "accountAlias" key must match the extra that onAddModerator sets
						// after a successful request.
						return (AccountAliasDto) data.getSerializableExtra("accountAlias");
					}
					return null;
				}).build(CreateIntent.of(iManagedActivity.asActivity(), boardId));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is null until the first query is typed. Otherwise skipAll is called on the
		// latest search future while the activity is torn down.
		if (fetchBoardMemberFuture != null) {
			fetchBoardMemberFuture.skipAll();
		}
	}

	@Override
	protected void onLoggedInCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search_board_member);

		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.resultBoardMembersView);
		remindLayout = findViewById(R.id.remindLayout);

		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		searchBoardMemberAdapter = new SearchBoardMemberAdapter(accountAliasDto -> {
			onAddModerator(accountAliasDto);
		});
		recyclerView.setAdapter(searchBoardMemberAdapter);
		// Reads the id that CreateIntent.of placed in the extras, so the activity must be launched
		// with that intent.
		boardId = CreateIntent.getBoardId(getIntent().getExtras());

	}

	void onAddModerator(AccountAliasDto accountAliasDto) {
		CustomAlertDialogBuilder.create(this)
				.setTitle(R.string.dialog_add_moderator_title)
				.setMessage(getString(R.string.dialog_add_moderator_description, accountAliasDto.getNickname()))
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, (dialog, which) -> {
					final ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
					progressDialogFragment.show(getSupportFragmentManager(), "Progress");
					// The moderator is added using the alias's own forum board id and uid, not the
					// boardId field. The request is registered through addToSession.
					IFuture<Void> future = addToSession(CurryManagers.forumDaemon.addBoardModerator(accountAliasDto.getForumBoardId(), accountAliasDto.getUid()))
						.consume(ignored -> {
							Toast.makeText(this, getString(R.string.add_moderator_success, accountAliasDto.getNickname()), Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.putExtra("accountAlias", accountAliasDto);
							setResult(RESULT_OK, intent);
							finish();
						});
					// Dismissing the progress dialog is tied to the future's completion, not to
					// the success callback above.
					future.whenComplete(() -> {
						progressDialogFragment.dismiss();
					});
				})
				.show();
	}

	@Override
	public boolean onLoggedInCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_search_guild, menu);
		initSearchItem(menu);
		return true;
	}

	private void initSearchItem(Menu menu) {
		MenuItem mainSearchItem = menu.findItem(R.id.searchItem);
		if (mainSearchItem != null) {
			searchView = (SearchView) MenuItemCompat.getActionView(mainSearchItem);
			CurryUIs.formatSearchView(searchView, getString(R.string.search_forum_placeholder));
			// Collapsing the search clears the query without submitting it and closes the
			// activity, so this screen lives only while the search is open.
			MenuItemCompat.setOnActionExpandListener(mainSearchItem,
					new MenuItemCompat.OnActionExpandListener() {
						@Override
						public boolean onMenuItemActionCollapse(MenuItem item) {
							searchView.setQuery("", false);
							finish();
							return true;
						}

						@Override
						public boolean onMenuItemActionExpand(MenuItem item) {
							return true;
						}
					}
			);
			// Expanded right away so the search field is open as soon as the menu is created.
			MenuItemCompat.expandActionView(mainSearchItem);

			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					// Returning false leaves submit to the SearchView's default handling, because
					// searching already happens on every text change.
					return false;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					searchBoardMember(newText);
					return true;
				}
			});

		}

	}

	/**
	 * Each text change replaces the pending future with a new 500 ms delay. For example, if "a"
	 * and then "ab" are typed within 500 ms, the "a" future is skipped and only "ab" reaches the
	 * server.
	 */
	private void searchBoardMember(String alias) {
		if (fetchBoardMemberFuture != null) {
			fetchBoardMemberFuture.skipAll();
		}

		// Debounce typing before querying the server.
		fetchBoardMemberFuture = Futures.delayed(500L);
		fetchBoardMemberFuture
				.flatMap(ignored -> {
					// An empty alias shows the reminder layout and still sends a query with the
					// empty string.
					remindLayout.setVisibility(alias.length() == 0 ? View.VISIBLE : View.GONE);
					return CurryManagers.forumDaemon.searchBoardMember(alias, boardId);
				})
				.consume(searchBoardMemberAdapter::setForumBoardMemberDtos);
	}


	public static class CreateIntent {

		private static final String BOARD_ID = "boardId";

		public static Intent of(Context context, String boardId) {
			Intent intent = new Intent(context, SearchBoardMemberActivity.class);
			intent.putExtra(BOARD_ID, boardId);
			return intent;
		}

		public static String getBoardId(Bundle bundle) {
			return bundle.getString(BOARD_ID);
		}
	}
}

/*
 * Screen for picking friends to add to the existing chat group named by the intent's topic. The
 * friends selectable for that topic fill a multi-select list, which a keyword from the toolbar
 * SearchView can narrow. The title shows the running member count against 200. Confirming sends
 * the chosen ids to chatGroupDaemon.addMembers behind a progress dialog and closes with RESULT_OK
 * on success.
 */
package com.obtazo.curry.chat;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.friend.MultipleSelectFriendListAdapter;
import com.obtazo.curry.friend.model.Account;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.util.StringLean;

import java.util.ArrayList;
import java.util.List;

public class AddMemberToExistGroupActivity extends BaseActivity implements SearchView.OnQueryTextListener {

	/**
	 * Intent extra carrying the group's current member count, read as an int that defaults to 0.
	 */
	public static final String KEY_MEMBERS = "MEMBERS";
	/**
	 * Intent extra naming the group; without it the screen finishes at once.
	 */
	public static final String KEY_TOPIC = "TOPIC";

	private SearchView searchView;
	private String searchFriendKeyword;
	private ListView selectMemberListView;
	private MultipleSelectFriendListAdapter friendListAdapter;
	private MenuItem mainSearchItem;
	/**
	 * Existing members plus one for the current user, so 5 existing members give 6.
	 */
	private int alreadySelectedIncludeSelf;
	private String topic;

	/**
	 * Keeps list1's order and duplicates. Membership uses Account equality through contains, so
	 * the cost grows with the product of both list sizes.
	 */
	public List<Account> intersection(List<Account> list1, List<Account> list2) {
		List<Account> list = new ArrayList<Account>();
		for (Account t : list1) {
			if (list2.contains(t)) {
				list.add(t);
			}
		}
		return list;
	}
	
	/**
	 * A blank keyword shows every selectable friend. Otherwise only selectable friends that the
	 * name search also returns are shown, and the keyword is passed to the adapter.
	 */
	private void loadListItem() {
		List<Account> selectableFriends = CurryManagers.friendManager.listSelectableFriends(topic);
		if (StringLean.isBlank(searchFriendKeyword)) {
			friendListAdapter.reset(selectableFriends);
		} else {
			friendListAdapter.resetWithSearchKey(intersection(selectableFriends, CurryManagers.friendManager.findFriendsByName(searchFriendKeyword)), searchFriendKeyword);
		}
	}


	@Override
	protected void onLoggedInCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_member_to_exist_group);

		alreadySelectedIncludeSelf = getIntent().getIntExtra(KEY_MEMBERS, 0) + 1;
		topic = getIntent().getStringExtra(KEY_TOPIC);
		if (topic == null) {
			// nothing to add members to without a topic
			finish();
		} else {
			// The third argument is 200 minus the current count, so a group of 6 passes 194.
			friendListAdapter = new MultipleSelectFriendListAdapter(this, new ArrayList<Account>(), 200 - alreadySelectedIncludeSelf);
			friendListAdapter.setFriendCheckedListener(new MultipleSelectFriendListAdapter.OnFriendCheckedListener() {
				@Override
				public void onFriendChecked() {
					updateTitle();
				}
			});
			updateTitle();

			selectMemberListView = (ListView) findViewById(R.id.addMemberToExistGroupListView);
			selectMemberListView.setAdapter(friendListAdapter);
			Button confirmAddMemberBtn = (Button) findViewById(R.id.confirmAddMemberBtn);
			confirmAddMemberBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<String> members = friendListAdapter.getSelectedMemberIds();
					// An empty selection does nothing.
					if (!members.isEmpty()) {
						showDialog(4);
						// On success the result is OK and the screen closes. On failure the result
						// is CANCELED and the screen stays open. Dialog 4 is removed in either
						// case.
						addToSession(CurryManagers.chatGroupDaemon.addMembers(topic, members))
						.consume((chatGroup) -> {
							setResult(Activity.RESULT_OK);
							finish();
						})
						.consumeError(Exception.class, (exception) -> {
							setResult(Activity.RESULT_CANCELED);
						})
						.whenComplete(() -> {
							removeDialog(4);
						});
					}
				}
			});
			selectMemberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					friendListAdapter.toggleChecked(position);
				}
			});
		}

	}

	@Override
	public boolean onLoggedInCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_add_member_to_exist_group, menu);
		mainSearchItem = menu.findItem(R.id.mainSearchItem);
		searchView = (SearchView) MenuItemCompat.getActionView(mainSearchItem);
		CurryUIs.formatSearchView(searchView, R.string.username_or_nickname_hint);
		searchView.setOnQueryTextListener(this);
		// Both handlers return true, so the search item may expand and collapse.
		MenuItemCompat.setOnActionExpandListener(mainSearchItem, new MenuItemCompat.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionCollapse(MenuItem paramMenuItem) {
				return true;
			}

			@Override
			public boolean onMenuItemActionExpand(MenuItem paramMenuItem) {
				return true;
			}

		});

		return true;
	}

	@Override
	protected void onLoggedInResume() {
		super.onLoggedInResume();

		// Runs on every resume and reloads the full selectable list without applying the search
		// keyword. If the list is empty, a toast is shown and the screen closes.
		List<Account> selectableFriends = CurryManagers.friendManager.listSelectableFriends(topic);
		if (selectableFriends.size() == 0) {
			Toast.makeText(this, getText(R.string.no_selectable_friend), Toast.LENGTH_SHORT).show();
			finish();
		} else {
			friendListAdapter.reset(selectableFriends);
		}
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		searchFriendKeyword = newText;
		loadListItem();
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		CurryUIs.hideKeyboard(this, searchView.getWindowToken());
		// Returning false leaves the SearchView's default submit handling in place.
		return false;
	}

	private void updateTitle() {
		// With 6 in the group and 3 friends checked, 9 and 200 are formatted into the label.
		setToolBarTitle(String.format(getText(R.string.add_member_label).toString(), (alreadySelectedIncludeSelf + friendListAdapter.getSelectedCount()),
				200));
	}

}

/*
 * Wires a ViewPager and tab strip to HomeTab through a factory in which a page's index is its
 * tab's ordinal, so values()[position] and ordinal() convert between the two everywhere. The
 * SpaceTabPagerAdapter holds the per-tab badge counts. onLoggedInResume sets them from the
 * managers, and the broadcast receiver, handed to the base class with its filter, updates them as
 * events arrive. Each resume-time request is passed through addToSession before its callback is
 * attached.
 */
package com.obtazo.curry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.obtazo.curry.achievement.NewAchievementDialogFragment;
import com.obtazo.curry.chat.widget.ChatGroupListFragment;
import com.obtazo.curry.chat.widget.ChatGroupSearchActivity;
import com.obtazo.curry.exp.pointcenter.PointCenterFragment;
import com.obtazo.curry.explore.ExploreFragment;
import com.obtazo.curry.forum.SearchForumActivity;
import com.obtazo.curry.forum.model.ForumEvent;
import com.obtazo.curry.friend.FriendListActivity;
import com.obtazo.curry.group.model.ChatGroupEvent;
import com.obtazo.curry.home.SpaceTabPagerAdapter;
import com.obtazo.curry.home.TitleTabFragmentsFactory;
import com.obtazo.curry.main.MainFriendListView;
import com.obtazo.curry.main.MainJoinBoardHotArticleFragment;
import com.obtazo.curry.main.MainTongZhiFragment;
import com.obtazo.curry.setting.SettingActivity;
import com.obtazo.curry.tongzhi.TongZhiEvent;
import com.obtazo.curry.util.ExpAnimationUtil;
import com.obtazo.future.Futures;

import java.util.ArrayList;

/**
 * The main screen after sign-in: one pager page per HomeTab, with unread counts on the tabs. The
 * tab shown first is the SELECTED_TAB extra, or CHATS without it. Each time it comes to the front it
 * pops up new medals, shows the exp earned meanwhile and syncs the ad items.
 */
public class HomeActivity extends BaseFragmentActivity {

	/**
	 * Holds a HomeTab as a Serializable extra; Java serializes an enum constant by its name, so
	 * the extra survives reordering of the constants but not renaming them.
	 */
	public static final String SELECTED_TAB = "SELECTED_TAB";

	/**
	 * Declaration order is the page order.
	 */
	public enum HomeTab {
		/**
		 * Each constant pairs a title resource with the fragment class its page shows; the factory
		 * below turns a position into a constant with values()[position].
		 */
		CHATS(R.string.home_tab_chats, ChatGroupListFragment.class),
		BOARD_HOT_ARTICLE(R.string.home_tab_board_hot_article, MainJoinBoardHotArticleFragment.class),
		EXPLORE(R.string.home_tab_explore, ExploreFragment.class),
		ACTIVITIES(R.string.home_tab_activities, MainTongZhiFragment.class),
		FRIENDS(R.string.home_tab_friends, MainFriendListView.class),
		/** Last, so that the tabs before it keep their places where FeatureLock hides it. */
		POINT_CENTER(R.string.home_tab_point_center, PointCenterFragment.class);

		/**
		 * String resource id, resolved against a Context only when the title is asked for.
		 */
		private final int titleId;
		/**
		 * Instantiated by class name, so each class needs a public no-argument constructor.
		 */
		private final Class<? extends Fragment> fragmentClass;

		HomeTab(int titleId, Class<? extends Fragment> fragmentClass) {
			this.titleId = titleId;
			this.fragmentClass = fragmentClass;
		}

		/**
		 * Builds a new fragment on every call with no arguments bundle; the pager adapter decides
		 * when to call it.
		 */
		public Fragment newFragment(Context context) {
			return Fragment.instantiate(context, fragmentClass.getName());
		}

		public String getTitle(Context context) {
			return context.getString(titleId);
		}
	}

	/**
	 * Helpers that build the intent for this screen and read back the tab it asks for; the FROM
	 * extra is only written here.
	 */
	public static class CreateIntent {
		public static Intent of(Context context, String from) {
			Intent intent = new Intent(context, HomeActivity.class);
			intent.putExtra("FROM", from);
			return intent;
		}

		/**
		 * Adds the tab the screen should open on; it is honoured only on a fresh start, not when
		 * the activity is restored.
		 */
		public static Intent of(Context context, String from, HomeTab defaultTab) {
			Intent intent = of(context, from);
			intent.putExtra(SELECTED_TAB, defaultTab);
			return intent;
		}

		/**
		 * The tab the intent asks for; CHATS when it names none.
		 */
		public static HomeTab getSelectedTab(Intent intent) {
			// A missing extra casts to null and falls back to CHATS, while a non-HomeTab
			// Serializable under the same key would throw ClassCastException.
			HomeTab tab = (HomeTab) intent.getSerializableExtra(SELECTED_TAB);
			return tab == null ? HomeTab.CHATS : tab;
		}
	}

	private AppBarLayout appBarLayout;
	private ViewPager pager;
	private SpaceTabPagerAdapter tabAdapter;

	/**
	 * Dispatches on the three event kinds registered in getReceiverAndIntentFilter, and relies on
	 * tabAdapter having been set in onLoggedInCreate.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (TongZhiEvent.match(intent, TongZhiEvent.REMAIN_COUNT_CHANGED)) {
				// A missing REMAIN_COUNT reads as 0, which clears the ACTIVITIES badge.
				tabAdapter.updateCount(HomeTab.ACTIVITIES, intent.getIntExtra(TongZhiEvent.REMAIN_COUNT, 0));
			} else if (ChatGroupEvent.canHandle(intent)) {
				// Chat events carry no count, so the total unread count is asked for again.
				updateChatsCount();
			} else if (ForumEvent.matchForumTabUnreadCountChange(intent)) {
				// The forum only tells whether something is new, so the bubble shows 1 or nothing.
				tabAdapter.updateCount(HomeTab.BOARD_HOT_ARTICLE, ForumEvent.isForumTabHasUnreadCount(intent) ? 1 : 0);
			}
		}
	};

	@Override
	protected ToolBarStyle getToolBarStyle() {
		return ToolBarStyle.TOOLBAR;
	}

	@Override
	protected void onLoggedInCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_home);
		Toolbar toolbar = findTypeViewById(R.id.toolBar);
		setSupportActionBar(toolbar);
		appBarLayout = findTypeViewById(R.id.homeAppBarLayout);
		pager = findTypeViewById(R.id.pager);

		// Positions and tags are both ordinals, so getTag(getPosition(t)) is t for every tab that
		// is shown.
		TitleTabFragmentsFactory<HomeTab> factory = new TitleTabFragmentsFactory<HomeTab>() {
			@Override
			public Fragment newInstance(int position) {
				return HomeTab.values()[position].newFragment(HomeActivity.this);
			}

			@Override
			public int getCount() {
				// While the point center is locked the count is POINT_CENTER.ordinal(), that is 5,
				// so only positions 0 to 4 (CHATS to FRIENDS) exist.
				return FeatureLock.isLockPointCenter() ? HomeTab.POINT_CENTER.ordinal() : HomeTab.values().length;
			}

			@Override
			public int getPosition(HomeTab tag) {
				return tag.ordinal();
			}

			@Override
			public HomeTab getTag(int position) {
				return HomeTab.values()[position];
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return HomeTab.values()[position].getTitle(HomeActivity.this);
			}
		};
		// The adapter is kept in a field because the receiver and the resume code update its badge
		// counts.
		tabAdapter = new SpaceTabPagerAdapter(getSupportFragmentManager(), factory);
		pager.setAdapter(tabAdapter);
		PagerSlidingTabStrip tabs = findTypeViewById(R.id.tabs);
		tabs.setViewPager(pager);
		// The create-article button belongs to the BOARD_HOT_ARTICLE tab's fragment.
		View fab = findViewById(R.id.fab);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the button visible only while the BOARD_HOT_ARTICLE page is current.
				fab.setVisibility(HomeTab.values()[position] == HomeTab.BOARD_HOT_ARTICLE ? View.VISIBLE : View.GONE);
			}
		});
		// A restored pager keeps the page it was on; only a fresh start follows the intent.
		if (savedInstanceState == null) {
			// Maps the requested tab to its pager index through the adapter, and jumps there
			// without the scroll animation.
			pager.setCurrentItem(tabAdapter.getItemPosition(CreateIntent.getSelectedTab(getIntent())), false);
		}
		// setCurrentItem fires no selection callback when the page does not change, for example
		// when CHATS at position 0 is asked for, so the button's first state is set here from the
		// current page.
		fab.setVisibility(getSelectedTab() == HomeTab.BOARD_HOT_ARTICLE ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onLoggedInResume() {
		// Counts may have changed while the screen was in the background, so both badges are set
		// again on every resume.
		updateChatsCount();
		// Shows the locally known count at once; a server refresh, if one happens, arrives later
		// through the receiver.
		tabAdapter.updateCount(HomeTab.ACTIVITIES, CurryManagers.tongZhiDaemon.getTongZhiRemainCount());
		// Broadcasts REMAIN_COUNT_CHANGED when the server was asked, which the receiver shows.
		addToSession(CurryManagers.tongZhiDaemon.refreshRemainCountIfRequired());
		// Asks the server at most once a day, unless a new-achievement push reset the wait.
		addToSession(CurryManagers.achievementDaemon.listNewAchievements()).consume(achievements -> {
			// An empty result shows no dialog; the list is copied into an ArrayList before being
			// handed to the dialog.
			if (!achievements.isEmpty()) {
				NewAchievementDialogFragment.create(new ArrayList<>(achievements))
						.show(getSupportFragmentManager(), NewAchievementDialogFragment.class.getSimpleName());
			}
		});
		// The exp reports are animated over the coordinator layout once they arrive.
		addToSession(CurryManagers.expDaemon.collectPending())
				.consume(reports -> ExpAnimationUtil.showAnim(findTypeViewById(R.id.coordinatorLayout), reports));
		// The ad sync gives back nothing, so the callable returns null only to fit Futures.async.
		addToSession(Futures.async(() -> {
			CurryManagers.adsManager.syncAdItems();
			return null;
		}));
	}

	private void updateChatsCount() {
		// The count arrives asynchronously and is written to the CHATS badge only then.
		addToSession(CurryManagers.chattingManager.getTotalUnreadCount())
				.consume(count -> tabAdapter.updateCount(HomeTab.CHATS, count));
	}

	@Override
	protected Pair<BroadcastReceiver, IntentFilter> getReceiverAndIntentFilter() {
		// One filter for all three event actions; the receiver tells them apart with each event
		// class's matcher.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(TongZhiEvent.ACTION_NAME);
		intentFilter.addAction(ChatGroupEvent.ACTION_NAME);
		intentFilter.addAction(ForumEvent.ACTION_NAME);
		return new Pair<BroadcastReceiver, IntentFilter>(receiver, intentFilter);
	}

	public HomeTab getSelectedTab() {
		// Turns the pager index back into a tab, which holds because positions equal ordinals.
		return HomeTab.values()[pager.getCurrentItem()];
	}

	/**
	 * Passes straight to the app bar, which keeps the listener until removeOffsetChangedListener
	 * is called with the same object.
	 */
	public void addOffsetChangedListener(AppBarLayout.OnOffsetChangedListener listener) {
		appBarLayout.addOnOffsetChangedListener(listener);
	}

	public void removeOffsetChangedListener(AppBarLayout.OnOffsetChangedListener listener) {
		appBarLayout.removeOnOffsetChangedListener(listener);
	}

	@Override
	public boolean onLoggedInCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The four menu items open other screens; any other id, such as the toolbar's home button,
		// goes to the base class.
		switch (item.getItemId()) {
		case R.id.homeSearchChatsItem:
			startActivity(new Intent(this, ChatGroupSearchActivity.class));
			return true;
		case R.id.homeSearchForumItem:
			startActivity(new Intent(this, SearchForumActivity.class));
			return true;
		case R.id.homeFriendsItem:
			// Opens the friend list filtered to accepted friends.
			startActivity(new FriendListActivity.CreateIntent(this, FriendListActivity.ListFriendState.ACCEPTED));
			return true;
		case R.id.homeSettingItem:
			startActivity(new Intent(this, SettingActivity.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}

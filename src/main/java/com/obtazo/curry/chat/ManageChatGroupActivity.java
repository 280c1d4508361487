/*
 * Chat-group management screen, with one swipeable tab per ManageTab value. onLoggedInCreate
 * builds the toolbar and an empty pager. It then loads the group for the topic in the launch
 * Intent. The pager reports zero tabs until chatGroupDto is set, then redraws. Each tab fragment
 * gets the group's topic and consent flag as arguments. CreateIntent holds the extra keys used by
 * both the Intent and those Bundles.
 */
package com.obtazo.curry.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.BaseFragmentActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.home.TitleTabFragmentsFactory;
import com.obtazo.curry.home.TitleTabPagerAdapter;
import com.obtazo.curry.model.group.ChatGroupDto;
import com.obtazo.curry.util.ToolBarUtil;

import org.apache.commons.lang3.ArrayUtils;

public class ManageChatGroupActivity extends BaseFragmentActivity {

	private AppBarLayout appBarLayout;
	private Toolbar toolbar;

	private ChatGroupDto chatGroupDto;

	private TitleTabFragmentsFactory<ManageTab> fragmentFactory;
	private TitleTabPagerAdapter<ManageTab> tabAdapter;
	private ViewPager pager;

	@Override
	protected void onLoggedInCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_manage_chat_group);
		String topic = CreateIntent.getTopic(getIntent());
		// The entry source is whatever enum the caller put in the Intent through CreateIntent.of.
		AnalyticsServices.getInstance().enterRoomManage(CreateIntent.getFrom(getIntent()));
		initToolbar();
		initTabs();
		// The same dialog id is removed in whenComplete, so the progress dialog closes when the
		// load completes.
		showDialog(4);
		CurryManagers.chatGroupDaemon.getChatGroupAsync(topic).consume(chatGroupDto -> {
			this.chatGroupDto = chatGroupDto;
			// getCount now returns the tab count instead of 0, so this notify makes the tabs
			// appear.
			tabAdapter.notifyDataSetChanged();
		}).whenComplete(() -> removeDialog(4));
	}

	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolBar);
		toolbar.setBackgroundColor(getResources().getColor(R.color.primary));
		ToolBarUtil.initDefaultBackToolbar(this, toolbar, getString(R.string.manage_chat_group));
	}

	private void initTabs() {
		pager = (ViewPager) findViewById(R.id.pager);
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		fragmentFactory = new TitleTabFragmentsFactory<ManageTab>() {
			@Override
			public CharSequence getPageTitle(int position) {
				return getString(ManageTab.getAvailable()[position].getTitleId());
			}

			@Override
			public Fragment newInstance(int position) {
				Fragment fragment = ManageTab.getAvailable()[position].getFragment();
				Bundle params = new Bundle();
				// chatGroupDto is non-null here, because getCount returns 0 until the load
				// callback sets it, so no position is requested before then.
				params.putString(CreateIntent.TOPIC, chatGroupDto.getTopic());
				params.putBoolean(CreateIntent.REQUIRE_CONSENT, chatGroupDto.isRequireConsent());
				fragment.setArguments(params);
				return fragment;
			}

			@Override
			public int getCount() {
				// With four ManageTab values, this is 0 before the group loads and 4 afterwards.
				return chatGroupDto == null ? 0 : ManageTab.getAvailable().length;
			}

			@Override
			public ManageTab getTag(int position) {
				return ManageTab.getAvailable()[position];
			}

			@Override
			public int getPosition(ManageTab tag) {
				// ArrayUtils.indexOf returns -1 for a tag that is not in the array.
				return ArrayUtils.indexOf(ManageTab.getAvailable(), tag);
			}
		};
		tabAdapter = new TitleTabPagerAdapter<>(getSupportFragmentManager(), fragmentFactory);
		pager.setAdapter(tabAdapter);
		tabLayout.setupWithViewPager(pager);
		// Custom tabs are set up after setupWithViewPager, so the TabLayout already has its tabs.
		tabAdapter.initCustomTabs(tabLayout);
	}

	@Override
	protected BaseActivity.ToolBarStyle getToolBarStyle() {
		return BaseActivity.ToolBarStyle.TOOLBAR;
	}

	public enum ManageTab {
		ASK(R.string.ask_tab, ManageAskFragment.class),
		BLOCK(R.string.block_tab, ManageBlockFragment.class),
		MEMBERS(R.string.members_tab, ManageMembersFragment.class),
		SETTING(R.string.setting_tab, ManageSettingFragment.class);

		private int titleId;
		private Class<? extends Fragment> fragmentClass;

		/**
		 * Tab order follows declaration order: ASK, BLOCK, MEMBERS, SETTING.
		 */
		public static ManageTab[] getAvailable() {
			return ManageTab.values();
		}

		ManageTab(int titleId, Class<? extends Fragment> fragmentClass) {
			this.titleId = titleId;
			this.fragmentClass = fragmentClass;
		}

		public Fragment getFragment() {
			Fragment fragment = null;
			try {
				// Reflective creation needs an accessible no-arg constructor. If it throws,
				// getFragment returns null.
				fragment = fragmentClass.newInstance();
			} catch (InstantiationException | IllegalAccessException e) {}
			return fragment;
		}

		public int getTitleId() {
			return titleId;
		}
	}

	/**
	 * TOPIC is read both from the launch Intent and from the fragment Bundles. REQUIRE_CONSENT is
	 * only ever set in the Bundles, by the fragment factory.
	 */
	public static class CreateIntent {
		private static final String TOPIC = "topic";
		private static final String FROM = "from";
		private static final String REQUIRE_CONSENT = "requireConsent";

		public static Intent of(Context context, String topic, IAnalyticsService.EnterRoomManage from) {
			Intent intent = new Intent(context, ManageChatGroupActivity.class);
			intent.putExtra(TOPIC, topic);
			intent.putExtra(FROM, from);
			return intent;
		}

		public static IAnalyticsService.EnterRoomManage getFrom(Intent intent) {
			return (IAnalyticsService.EnterRoomManage)intent.getSerializableExtra(FROM);
		}

		public static String getTopic(Bundle params) {
			return params.getString(TOPIC);
		}

		public static String getTopic(Intent intent) {
			return intent.getStringExtra(TOPIC);
		}

		public static boolean isRequireConsent(Bundle params) {
			// A Bundle without the key yields false.
			return params.getBoolean(REQUIRE_CONSENT, false);
		}
	}
}

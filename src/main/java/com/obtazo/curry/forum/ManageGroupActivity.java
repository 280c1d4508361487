/*
 * Hosts a two-tab pager for managing one forum board, with a moderators tab and an info tab built
 * from the ManageGroupTab enum. The board id comes from the launching Intent extra, written by
 * CreateIntent.of and read in onLoggedInCreate before the tabs are built. Each tab fragment
 * receives that id in its arguments. A floating action button is faded in only when the moderators
 * tab is selected. Tapping it opens a member search and hands the chosen account to the moderators
 * fragment.
 */
package com.obtazo.curry.forum;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.BaseFragmentActivity;
import com.obtazo.curry.R;
import com.obtazo.curry.databinding.ActivityManageGroupBinding;
import com.obtazo.curry.home.TitleTabFragmentsFactory;
import com.obtazo.curry.home.TitleTabPagerAdapter;
import com.obtazo.curry.model.forum.AccountAliasDto;
import com.obtazo.curry.util.ToolBarUtil;
import com.obtazo.curry.util.animation.CurryAnimationUtil;

import org.apache.commons.lang3.ArrayUtils;

public class ManageGroupActivity extends BaseFragmentActivity {

    private ActivityManageGroupBinding binding;
    private String boardId;
    private FloatingActionButton fab;
    private TitleTabPagerAdapter<ManageGroupTab> tabAdapter;

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_manage_group);
        // Must run before initTabs and initFab, because both the fragment factory and the FAB
        // click handler read boardId from this field.
        boardId = CreateIntent.getBoardId(getIntent().getExtras());

        initToolbar();
        initTabs();
        initFab();
    }

    private void initFab() {
        fab = binding.fab;
        // Marks the button as shown at start, which matches the moderators tab at position 0.
        // onTabSelected sets this tag again alongside each fade in or out.
        fab.setTag(true);

        fab.setOnClickListener(v -> {
            // A null result means no account was chosen and is ignored, so only a picked account
            // reaches the moderators fragment.
            SearchBoardMemberActivity.start(this, boardId).consume(accountAliasDto -> {
                if (accountAliasDto != null) {
                    // Returns the moderators tab fragment already held by the adapter
                    ManageModeratorsFragment fragment = (ManageModeratorsFragment) tabAdapter.instantiateItem(null, 0);
                    fragment.onAddModerator(accountAliasDto);
                }
            });
        });
    }

    private void initToolbar() {
        Toolbar toolBar = binding.toolBar;

        toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.primary));
        ToolBarUtil.initDefaultBackToolbar(this, toolBar, getString(R.string.manage_chat_group));
    }

    private void initTabs() {
        TabLayout tabLayout = binding.tabLayout;

        TitleTabFragmentsFactory<ManageGroupTab> factory = new TitleTabFragmentsFactory<ManageGroupTab>() {

            @Override
            public CharSequence getPageTitle(int position) {
                // Positions index getAvailable() in enum declaration order, so position 0 gives
                // MODERATORS and position 1 gives INFO.
                return getString(ManageGroupTab.getAvailable()[position].getTitleId());
            }

            @Override
            public Fragment newInstance(int position) {
                ManageGroupTab manageGroupTab = ManageGroupTab.getAvailable()[position];
                // Each call yields a new fragment. The board id is stored under the "boardId" key,
                // which ManageModeratorsFragment reads back in onCreateView.
                Fragment fragment = manageGroupTab.getFragment();

                Bundle bundle = new Bundle();
                bundle.putString("boardId", boardId);
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public int getCount() {
                return ManageGroupTab.getAvailable().length;
            }

            @Override
            public ManageGroupTab getTag(int position) {
                return null;
            }

            @Override
            public int getPosition(ManageGroupTab tag) {
                // Reverse of the position lookup: for example, INFO maps to 1, and a tag not found
                // in the array yields -1 from ArrayUtils.indexOf.
                return ArrayUtils.indexOf(ManageGroupTab.getAvailable(), tag);
            }

        };
        tabAdapter = new TitleTabPagerAdapter<ManageGroupTab>(getSupportFragmentManager(), factory);

        binding.pager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(binding.pager);

        // Extends the pager-syncing listener so that calling super still switches the page on a
        // tab tap. The override adds showing or hiding the FAB per tab.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(binding.pager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                // values() and getAvailable() return the same order, so a tab position maps to the
                // same constant the factory used to build that page.
                switch (ManageGroupTab.values()[tab.getPosition()]) {
                    case MODERATORS:
                        CurryAnimationUtil.fadeIn(fab);
                        fab.setTag(true);
                        break;
                    case INFO:
                        fab.setTag(false);
                        CurryAnimationUtil.fadeOut(fab);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        tabAdapter.initCustomTabs(tabLayout);
    }

    @Override
    protected BaseActivity.ToolBarStyle getToolBarStyle() {
        return BaseActivity.ToolBarStyle.TOOLBAR;
    }

    public enum ManageGroupTab {
        MODERATORS(R.string.manage_group_moderators_tab, ManageModeratorsFragment.class),
        INFO(R.string.manage_group_info_tab, GroupInfoFragment.class);

        private @StringRes int titleId;
        /**
         * Fragment type built for this tab. It needs an accessible no-argument constructor because
         * getFragment creates it through Class.newInstance.
         */
        private Class<? extends Fragment> fragmentClass;

        public static ManageGroupTab[] getAvailable() {
            return ManageGroupTab.values();
        }

        private ManageGroupTab(@StringRes int titleId, Class<? extends Fragment> fragmentClass) {
            this.titleId = titleId;
            this.fragmentClass = fragmentClass;
        }

        public Fragment getFragment() {
            Fragment fragment = null;
            try {
                // Reflective creation through the no-argument constructor, giving a fresh instance
                // on every call.
                fragment = fragmentClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
            }
            return fragment;
        }

        public int getTitleId() {
            return titleId;
        }
    }

    /**
     * Keeps the writing and reading of the board-id extra together, so both sides use the same
     * "boardId" key.
     */
    public static class CreateIntent {

        public static Intent of(Context context, String boardId) {
            Intent intent = new Intent(context, ManageGroupActivity.class);
            intent.putExtra("boardId", boardId);
            return intent;
        }

        public static String getBoardId(Bundle extras) {
            // Expects the extras of an Intent made by of(). Bundle.getString returns null when the
            // key is absent.
            return extras.getString("boardId");
        }
    }
}

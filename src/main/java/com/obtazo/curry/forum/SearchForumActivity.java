/*
 * Runs a two-tab forum search screen, with hashtags and boards, behind a SearchView in the
 * toolbar. A query goes from submitSearch into SearchForumHelper, which reports back through the
 * SearchResultView callbacks. Each callback is passed by sendEventToFragments to every
 * AbstractSearchFragment held by the fragment manager. The SearchForumTab enum drives the pager:
 * its declaration order gives each page's position, title and fragment class. A broadcast receiver
 * switches tabs on forum events; it is registered in onLoggedInCreate and unregistered in
 * onDestroy. The helper and the launch-intent hashtag are set up only once the options menu is
 * built.
 */
package com.obtazo.curry.forum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import com.astuetz.PagerSlidingTabStrip;
import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.BaseActivityHelper;
import com.obtazo.curry.BaseFragmentActivity;
import com.obtazo.curry.R;
import com.obtazo.curry.forum.model.ForumEvent;
import com.obtazo.curry.home.SpaceTabPagerAdapter;
import com.obtazo.curry.home.TitleTabFragmentsFactory;
import com.obtazo.curry.util.CurryUIs;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class SearchForumActivity extends BaseFragmentActivity implements AbstractSearchViewHelper.SearchResultView<SearchForumVM>, Searchable {

    /**
     * Builds the intent that opens this screen on the hashtag tab with a preset hashtag. The
     * static getters read back the same "type" and "hashtag" keys, so the keys must change
     * together.
     */
    public static class CreateIntent extends Intent {
        public CreateIntent(Context context, String hashtag) {
            setClass(context, SearchForumActivity.class);
            putExtra("type",SearchForumTab.HASHTAGS);
            putExtra("hashtag", hashtag);
        }

        public static String getHashtag(Bundle bundle) {
            return bundle.getString("hashtag");
        }

        public static SearchForumTab getSearchForumTab(Bundle bundle) {
            // Casts the serializable extra that the constructor stores as a SearchForumTab.
            return (SearchForumTab) bundle.getSerializable("type");
        }

    }

    /**
     * Set in registReceivers and cleared after unregistering, so onDestroy unregisters at most
     * once and skips unregistering when registration never ran.
     */
    private boolean isReceiverRegistered = false;
    /**
     * Page the pager opens on; resolveBundle may move to another page later.
     */
    private SearchForumTab DEFAULT_TAB= SearchForumTab.HASHTAGS;
    private final DataChangeBroadcastReceiver receiver = new DataChangeBroadcastReceiver();

    private ViewPager pager;
    private SearchForumHelper helper;
    private SearchView searchView;
    /**
     * True once the screen was launched with a hashtag-type extras bundle; it makes collapsing the
     * search view always close the screen instead of returning to the hashtag tab.
     */
    private boolean isFromArticle;

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
        // The layout must be set first so that initToolbar and initTab can find their views; the
        // pager made here is later used by resolveBundle and the receiver.
        setContentView(R.layout.activity_search_forum);
        initToolbar();
        initTab();
        registReceivers();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
    }

    private void initTab() {
        pager = (ViewPager) findViewById(R.id.pager);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        findViewById(R.id.tabsLayout);

        // Converts 4dp to pixels for the current screen density; for example, 4dp at density 2.0
        // becomes 8px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // Every method indexes getAvailable(), so pager position i is the enum constant with
        // ordinal i: 0 is HASHTAGS and 1 is BOARDS.
        TitleTabFragmentsFactory<SearchForumTab> fragmentFactory = new TitleTabFragmentsFactory<SearchForumTab>() {
            @Override
            public Fragment newInstance(int i) {
                return SearchForumTab.getAvailable()[i].getFragment();
            }

            @Override
            public int getCount() {
                return SearchForumTab.getAvailable().length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return SearchForumTab.getAvailable()[position].getTitle(SearchForumActivity.this);
            }

            @Override
            public SearchForumTab getTag(int i) {
                return SearchForumTab.getAvailable()[i];
            }

            @Override
            public int getPosition(SearchForumTab tag) {
                SearchForumTab[] available = SearchForumTab.getAvailable();
                // Yields -1 for a tag that is not in the array.
                return ArrayUtils.indexOf(available, tag);
            }
        };

        SpaceTabPagerAdapter tabAdapter = new SpaceTabPagerAdapter(getSupportFragmentManager(), fragmentFactory);
        pager.setAdapter(tabAdapter);
        tabs.setViewPager(pager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Runs before the options menu exists, so a tab chosen by resolveBundle replaces this one.
        pager.setCurrentItem(tabAdapter.getItemPosition(DEFAULT_TAB));
    }

    @Override
    protected BaseActivity.ToolBarStyle getToolBarStyle() {
        return BaseActivity.ToolBarStyle.TOOLBAR;
    }

    private SearchForumTab getCurrentTab() {
         // Valid only because pager positions equal enum ordinals, as the factory above ensures.
         return SearchForumTab.getAvailable()[pager.getCurrentItem()];
    }

    private void unregistReceivers() {
        if (isReceiverRegistered) {
            unregisterReceiver(receiver);
            isReceiverRegistered = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver before tearing down the helper and before the superclass
        // teardown.
        unregistReceivers();
        if(helper !=null){
            helper.onDestroy();
        }
        super.onDestroy();
    }

    private void registReceivers() {
        // The flag is set before registering, so onDestroy will attempt the unregister.
        isReceiverRegistered = true;
        IntentFilter intentFilter = new IntentFilter();
        // Only this action reaches the receiver, which filters further with
        // ForumEvent.matchSearchForumToTab.
        intentFilter.addAction("com.obtazo.curry.forum.model.FORUM_EVENT");
        BaseActivityHelper.registerAppReceiver(this, receiver, intentFilter);
    }

    /**
     * Called from initSearchItem after the helper is created, because submitSearch needs the
     * helper. A hashtag launch submits the hashtag when one is present, jumps to the hashtag tab
     * without animation and sets isFromArticle.
     */
    private void resolveBundle(){
        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            SearchForumTab type = CreateIntent.getSearchForumTab(extras);
            switch (type) {
                case HASHTAGS:
                    String hashtag = CreateIntent.getHashtag(extras);
                    if(hashtag !=null){
                        submitSearch(hashtag);
                    }
                    // Uses the ordinal as the pager position, which matches the factory's mapping.
                    pager.setCurrentItem(SearchForumTab.HASHTAGS.ordinal(), false);
                    isFromArticle = true;
                    break;
            }
        }
    }

    @Override
    public boolean onLoggedInCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_search_forum, menu);
        initSearchItem(menu);
        return true;
    }

    private void initSearchItem(Menu menu) {
        MenuItem mainSearchItem = menu.findItem(R.id.searchItem);
        if(mainSearchItem != null) {
            searchView = (SearchView) MenuItemCompat.getActionView(mainSearchItem);
            CurryUIs.formatSearchView(searchView, getString(R.string.search_forum_placeholder));
            MenuItemCompat.setOnActionExpandListener(mainSearchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }

                // While hashtag results are shown, collapsing goes back to the hashtag tab instead of closing
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Returning false vetoes the collapse and keeps the search view expanded; that
                    // only happens when the screen was not launched from an intent and a hashtag
                    // fragment reports showLoadMoreRecycler as true.
                    boolean closeSearchUI = true;
                    List<Fragment> fragments = getSupportFragmentManager().getFragments();
                    if(!isFromArticle && fragments != null){
                        for (Fragment fragment : fragments) {
                            if (fragment instanceof SearchForumHashtagFragment) {
                                SearchForumHashtagFragment searchFragment = (SearchForumHashtagFragment) fragment;
                                if(searchFragment.showLoadMoreRecycler()){
                                    pager.setCurrentItem(SearchForumTab.HASHTAGS.ordinal(), true);
                                    searchView.setQuery("", false);
                                    closeSearchUI = false;
                                    break;
                                }

                            }
                        }
                    }

                    // Otherwise the query is cleared, each AbstractSearchFragment is removed in
                    // its own committed transaction, the activity finishes, and true lets the
                    // collapse go ahead.
                    if(closeSearchUI){
                        searchView.setQuery("", false);
                        sendEventToFragments(abstractSearchFragment -> getSupportFragmentManager().beginTransaction().remove(abstractSearchFragment).commit());
                        finish();
                        return true;
                    }
                    return false;
                }
            });
            // Expands at once so the screen opens in search mode. The helper is created next
            // because it needs searchView, and resolveBundle comes last because submitSearch uses
            // the helper.
            MenuItemCompat.expandActionView(mainSearchItem);
            helper = new SearchForumHelper(searchView, this);
            resolveBundle();
        }
    }

    @Override
    public void searchBegin() {
        sendEventToFragments(AbstractSearchFragment::searchBegin);
    }

    @Override
    public void searchDone() {
        sendEventToFragments(AbstractSearchFragment::searchDone);
    }

    @Override
    public void searchEmpty() {
        sendEventToFragments(AbstractSearchFragment::searchDataEmpty);
    }

    @Override
    public void searchSuccess(SearchForumVM vm) {
        sendEventToFragments(fragment -> fragment.searchSuccess(vm));
    }

    /**
     * Runs the callback synchronously on each AbstractSearchFragment in fragment-manager order and
     * skips other fragments; a null fragment list makes this a no-op.
     */
    public void sendEventToFragments(Callback callback) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if(fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof AbstractSearchFragment) {
                    AbstractSearchFragment abstractSearchFragment = (AbstractSearchFragment) fragment;
                    callback.run(abstractSearchFragment);
                }
            }
        }
    }

    /**
     * A null query only clears the search text. Otherwise a query whose trimmed text starts with
     * "#" switches to the hashtag tab, so "  #food" selects HASHTAGS, and the untrimmed query is
     * passed to the helper.
     */
    @Override
    public void submitSearch(String query) {
        if(query == null){
            searchView.setQuery("", false);
        }else{
            if(query.trim().startsWith("#")) {
                pager.setCurrentItem(SearchForumTab.HASHTAGS.ordinal(), true);
            }
            helper.submitQuery(query);
        }
    }

    /**
     * Declaration order sets both the tab order and the ordinals used as pager positions, so
     * adding or reordering constants moves both.
     */
    public enum SearchForumTab {
        HASHTAGS(R.string.search_tab_hashtag, SearchForumHashtagFragment.class),
        BOARDS(R.string.search_tab_boards, SearchForumBoardFragment.class);

        public static SearchForumTab[] getAvailable() {
            return SearchForumTab.values();
        }
        private int titleId;
        private Class<? extends Fragment> fragmentClass;

        SearchForumTab(int titleId, Class<? extends Fragment> fragmentClass) {
            this.titleId = titleId;
            this.fragmentClass = fragmentClass;
        }

        /**
         * Creates a new instance through the no-argument constructor on each call and returns null
         * if reflection throws InstantiationException or IllegalAccessException.
         */
        public Fragment getFragment() {
            Fragment fragment = null;
            try {
                fragment = fragmentClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
            }

            return fragment;
        }

        public String getTitle(Context context) {
            return context.getString(titleId);
        }

    }

    /**
     * Maps the SearchForumType in the KEY_TO_TAB extra to a pager page and scrolls there with
     * animation; other intents leave the page unchanged.
     */
    private class DataChangeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (ForumEvent.matchSearchForumToTab(intent)) {
                SearchForumTitle.SearchForumType type = (SearchForumTitle.SearchForumType) intent.getSerializableExtra("com.obtazo.curry.forum.model.KEY_TO_TAB");
                switch (type) {

                    case HASHTAG:
                        pager.setCurrentItem(SearchForumTab.HASHTAGS.ordinal(), true);
                        break;
                    case BOARD:
                        pager.setCurrentItem(SearchForumTab.BOARDS.ordinal(), true);
                        break;
                }
            }
        }
    }

    /**
     * Has a single method so that lambdas and method references such as
     * AbstractSearchFragment::searchBegin can be passed to sendEventToFragments.
     */
    interface  Callback{
        void run(AbstractSearchFragment abstractSearchFragment);
    }

}

/*
 * Hosts SearchHashtagFragment on a single-fragment screen titled with the search label, and closes
 * when the home button is pressed. CreateIntent builds the launch intent with the hashtag under
 * the key "hashtag". getHashtag reads it back from a Bundle, which the fragment does with its
 * arguments.
 */
package com.obtazo.curry.forum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.R;
import com.obtazo.curry.SingleFragmentActivity;

public class SearchHashtagActivity extends SingleFragmentActivity {


    @Override
    protected Class<? extends BaseFragment> getFragment() {
        return SearchHashtagFragment.class;
    }

    @Override
    public boolean hasImageLoader() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            // The home button finishes this activity instead of navigating to a parent screen.
            case android.R.id.home:
                finish();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    @Override
    protected int getTitleResId() {
        return R.string.action_item_search;
    }

    public static class CreateIntent extends Intent {
        public CreateIntent(Context from, String hashtag) {
            super();
            setClass(from, SearchHashtagActivity.class);
            putExtra("hashtag", hashtag);
        }

        public static String getHashtag(Bundle bundle) {
            // Returns null when the bundle holds no "hashtag" entry.
            return bundle.getString("hashtag");
        }
    }
}

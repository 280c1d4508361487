/*
 * Hosts ForumImagePreviewFragment in a single-fragment activity with an action-bar overlay window,
 * and defines the intent contract for opening it. CreateIntent.of packs an image Uri as intent
 * data and a board, article and mention list as serializable extras; the getters read the same
 * keys back, so the key strings must stay in sync. Back presses reach the fragment first.
 */
package com.obtazo.curry.forum;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Window;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.SingleFragmentActivity;
import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.curry.forum.view.Mentionable;
import com.obtazo.curry.model.forum.ForumBoardDto;

import java.util.ArrayList;
import java.util.List;

public class ForumImagePreviewActivity extends SingleFragmentActivity {

    @Override
    protected void beforeOnCreate() {
        // Android requires requestWindowFeature before any content view is set, so it must run in
        // this pre-create hook.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    }

    @Override
    protected Class<? extends BaseFragment> getFragment() {
        return ForumImagePreviewFragment.class;
    }

    @Override
    public boolean hasImageLoader() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // the fragment gets the first chance to consume the back press
        if (!((ForumImagePreviewFragment)getFragmentInstance()).onBackPressed()) {
            super.onBackPressed();
        }
    }

    
    public static class CreateIntent {

        public static Uri getUri(Intent intent) {
            return intent.getData();
        }

        public static ForumBoardDto getForumBoardDto(Intent intent) {
            // Returns null when the extra is absent; a different stored type makes the cast throw.
            return (ForumBoardDto)intent.getSerializableExtra("ForumBoardDto");
        }
        
        public static Article getArticle(Intent intent) {
            return (Article)intent.getSerializableExtra("Article");
        }
        
        public static List<Mentionable> getMentionables(Intent intent) {
            // Unchecked cast: of stores an ArrayList, but element types are not verified on read.
            return (List<Mentionable>) intent.getSerializableExtra("Mentionables");
        }
        
        public static Intent of(Context context, Uri uri, ForumBoardDto f, Article article, List<Mentionable> mentionables) {
            Intent intent = new Intent(context, ForumImagePreviewActivity.class);
            intent.setData(uri);
            intent.putExtra("ForumBoardDto", f);
            intent.putExtra("Article", article);
            // Copied into an ArrayList so the extra is Serializable; a null mentionables list
            // throws NullPointerException here.
            intent.putExtra("Mentionables", new ArrayList<>(mentionables));
            return intent;
        }
    }
}

/*
 * Shows one forum article with its replies, launched either with the article and board objects,
 * with board and article ids, or by a short article URL in the intent data. On a logged-in create
 * with a stored uid, any short URL is resolved first and its result written into the intent
 * extras. Then article and board are loaded together, the toolbar title is set, and the loading
 * placeholder is replaced by the reply list fragment. With no uid, the chat service is stopped and
 * the user is sent into registration.
 */
package com.obtazo.curry.forum;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.CoverActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.HomeActivity;
import com.obtazo.curry.R;
import com.obtazo.curry.SingleFragmentActivity;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.android.service.ChattingAndroidService;
import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.regist.StartRegistrationActivity;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.Logger;
import com.obtazo.curry.widget.LoadingFragment;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.util.List;

public class ArticleReplyListActivity extends SingleFragmentActivity {

    private static final String KEY_ARTICLE_ID = "articleId";

    private static final String KEY_BOARD_ID = "boardId";

    private static final String KEY_ARTICLE = "ARTICLE";
    private static final Logger debugLogger = Logger.getInstance(ArticleReplyListActivity.class);
    private Uri articleShortUri;

    /**
     * Builds the two kinds of launch intent and reads their extras back. The FROM_ARTICLE flag
     * records which builder was used.
     */
    public static class CreateIntent {
        public static Article getArticle(Bundle extras) {
            return (Article) extras.getSerializable(KEY_ARTICLE);
        }

        public static ForumBoardDto getBoardDto(Bundle extras) {
            return (ForumBoardDto) extras.getSerializable("BOARD_DTO");
        }

        public static String getBoardId(Bundle extras) {
            String boardId = extras.getString(KEY_BOARD_ID);
            // Falls back to the serialized board's id when no board id string is present. One of
            // the two extras must exist, or getBoardDto returns null and getId() is called on it.
            return boardId == null ? getBoardDto(extras).getId() : boardId;
        }

        public static String getArticleId(Bundle extras) {
            return extras.getString(KEY_ARTICLE_ID);
        }

        public static String getFrom(Bundle extras) {
            return extras.getString("FROM");
        }

        public static boolean isFromArticle(Bundle extras) {
            return extras.getBoolean("FROM_ARTICLE");
        }

        public static Intent of(Context context, ForumBoardDto boardDto, Article article, IAnalyticsService.ForumArticleFrom from) {
            Intent intent = new Intent(context, ArticleReplyListActivity.class);
            intent.putExtra("BOARD_DTO", boardDto);
            intent.putExtra(KEY_ARTICLE, article);
            intent.putExtra("FROM_ARTICLE", true);
            // Stored as the enum name so getFrom can hand it to analytics as a plain string.
            intent.putExtra("FROM", from.name());
            return intent;
        }

        public static Intent of(Context context, String boardId, String articleId, IAnalyticsService.ForumArticleFrom from) {
            Intent intent = new Intent(context, ArticleReplyListActivity.class);
            intent.putExtra(KEY_BOARD_ID, boardId);
            intent.putExtra(KEY_ARTICLE_ID, articleId);
            intent.putExtra("FROM_ARTICLE", false);
            intent.putExtra("FROM", from.name());
            return intent;
        }

    }

    @Override
	protected Class<? extends BaseFragment> getFragment() {
		// Shown until showFragmentAndInitToolbar swaps in the reply list fragment under its
		// class-name tag.
		return LoadingFragment.class;
	}

	@Override
	public boolean hasImageLoader() {
		return true;
	}
	
	@Override
	protected void onLoggedInResume() {
		super.onLoggedInResume();
		AppEventsLogger.activateApp(this);
	}
	
	@Override
	protected void onLoggedInCreate(Bundle savedInstanceState) {
        if(CurryManagers.pref.getUid() == null){
            //not login yet
        	this.stopService(new Intent(this, ChattingAndroidService.class));
        	// Only a true registration result opens home with the cover screen's name.
        	// finishAffinity then closes this task's activities so back does not return here.
        	StartRegistrationActivity.start(this).consume(r->{
        		if(r){
        	        startActivity(HomeActivity.CreateIntent.of(this, CoverActivity.class.getSimpleName()));
        	        ActivityCompat.finishAffinity(this);
        		}
        	});
        }else{
            Uri uri = getIntent().getData();
            if(uri != null){
                // A data URI that is not an article short URL ends the screen with a toast before
                // super.onLoggedInCreate is ever reached.
                if(CurryManagers.forumDaemon.isArticleShortUrl(uri.toString())){
                    articleShortUri = uri;
                }else{
                    Toast.makeText(this, R.string.error_cannot_parse_url, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
            }
            super.onLoggedInCreate(savedInstanceState);
            // After recreation, the reply list fragment is normally restored by its tag. Loading
            // is redone only when that tag is absent, for example when state was saved before the
            // load finished.
            if (savedInstanceState == null) {
                showFragmentAndInitToolbar();
            } else {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(ArticleReplyListFragment.class.getSimpleName());
                if(fragment == null){
                    showFragmentAndInitToolbar();
                }
            }
        }
    }
    private void showFragmentAndInitToolbar() {
        // The short URI must resolve first because loadArticle and loadBoard read the extras it
        // fills in. Futures.wait yields a list with the article at index 0 and the board at index
        // 1.
        IFuture<List<Object>> loadArticle = loadShortUriIfRequired().flatMap((t) -> Futures.wait(loadArticle(), loadBoard()));
        this.<List<Object>> addToSession(loadArticle).consume((t) -> {
            Article article = (Article) t.get(0);
            ForumBoardDto board = (ForumBoardDto) t.get(1);
            AnalyticsServices.getInstance().enterArticlePage(board.getBoardCategoryDto().getBoardCategoryId(),
                    CreateIntent.getFrom(getIntent().getExtras()), board.getTitle());
            initToolbar(article, board);
            // The last argument is true only for the object-based builder, where BOARD_DTO is set.
            // A short URL launch stores the article but not BOARD_DTO, so it passes false.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, ArticleReplyListFragment.newInstance(article, board, CreateIntent.getBoardDto(getIntent().getExtras())!=null)
                    , ArticleReplyListFragment.class.getSimpleName()).commit();
        }).consumeError(Exception.class, (t) -> {
            CurryUIs.showToast(this, t);
            finish();
       });
    }

    private void initToolbar(Article article, ForumBoardDto board) {
        // A deleted article gets a fixed title instead of the board's title. A null article falls
        // through to the board title.
        if(article!=null && article.isDeleted()) {
            setToolBarTitle(getString(R.string.article_has_been_deleted));
        }else {
            setToolBarTitle(board.getTitle());
        }
    }
    

    
    private IFuture<Void> loadShortUriIfRequired() {
        if(articleShortUri==null) {
            // With no short URI, this completes at once, so the loads start from the launch
            // extras.
            return Futures.value(null);
        } else {
            return CurryManagers.forumDaemon.findByArticleShortUrl(articleShortUri).consume(a->{
                getIntent().putExtra(KEY_ARTICLE_ID, a.getArticleId());
                getIntent().putExtra(KEY_BOARD_ID, a.getBoardId());
                // Putting the found article in the extras lets loadArticle return it without a
                // second lookup. The board is still fetched by the id written just above.
                getIntent().putExtra(KEY_ARTICLE, a);
           });
        }
    }

    private IFuture<Article> loadArticle() {
        IFuture<Article> future;
        // The object-based launch needs no network call; otherwise the article is fetched by board
        // id and article id.
        Article article = CreateIntent.getArticle(getIntent().getExtras());
        if (article != null) {
            future = Futures.value(article);
        } else {
            String articleId = CreateIntent.getArticleId(getIntent().getExtras());
            String boardId = CreateIntent.getBoardId(getIntent().getExtras());
            future = CurryManagers.forumDaemon.findArticleByIdAsync(boardId, articleId);
        }
        return future;
    }
    private IFuture<ForumBoardDto> loadBoard() {
        IFuture<ForumBoardDto> future;
        ForumBoardDto board = CreateIntent.getBoardDto(getIntent().getExtras());
        if (board != null) {
            future = Futures.value(board);
        } else {
            String boardId = CreateIntent.getBoardId(getIntent().getExtras());
            future = CurryManagers.forumDaemon.findForumBoardById(boardId);
        }
        return future;
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent while this instance exists is handled by finishing and relaunching, so
        // onLoggedInCreate parses the new URL from a clean state.
        debugLogger.debug("enter article from url:"+intent.getData()+" but there is an existing instance, restart");
        finish();
        startActivity(intent);
    }
    
    @Override
    protected void onPause() {
    	// Pairs with activateApp in onLoggedInResume so the app-events session spans only the
    	// visible period.
    	AppEventsLogger.deactivateApp(this);
    	super.onPause();
    }

}

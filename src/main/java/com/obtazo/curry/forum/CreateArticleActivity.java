/*
 * Opens the article editor and picks which editor fragment to host from the launch intent. If the
 * intent carries BOARD_VOTING_DTO, the voting fragment is hosted; otherwise the regular article
 * fragment is used. CreateIntent builds each launch intent, and its getters read the same extras
 * back out of a Bundle, so the string keys here link the two sides. shareFrom checks shared text
 * before starting the editor and turns the editor's result into a Boolean future.
 */
package com.obtazo.curry.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.R;
import com.obtazo.curry.SingleFragmentActivity;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.android.provider.PictureInfo;
import com.obtazo.curry.lifecycle.ActivityFutureResult;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.model.forum.vote.BoardVotingDto;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.Optional;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CreateArticleActivity extends SingleFragmentActivity {

  /**
   * Both rejection paths show the same warning and resolve at once to false without starting the
   * editor. Once started, the future is true only when the editor finishes with RESULT_OK; a
   * cancel or any other code gives false.
   */
  public static IFuture<Boolean> shareFrom(IManagedActivity fromActivity, Intent shareIntent, ForumBoardDto forumBoardDto) {
    String contentToShare = shareIntent.getExtras().getString(Intent.EXTRA_TEXT);
    if (StringUtils.isBlank(contentToShare)) {
      CurryUIs.showWarningSnackBar(fromActivity.asActivity(), R.string.warning_not_support_article_type);
      return Futures.value(false);
    }

    // Reuses CreateArticleFragment's URL extraction, so text that has content but no URL is still
    // rejected here.
    List<String> urls = CreateArticleFragment.extractUrls(contentToShare);
    if (urls.size() == 0) {
      CurryUIs.showWarningSnackBar(fromActivity.asActivity(), R.string.warning_not_support_article_type);
      return Futures.value(false);
    }
    // The incoming share intent is nested whole as an extra, so the editor can recover it later
    // through findShareIntent.
    Intent createArticle = CreateIntent.shareFrom(fromActivity.asActivity(), shareIntent, forumBoardDto);
    return new ActivityFutureResult.Builder<Boolean>().withManagedActivity(fromActivity)
        .withConverter((resultCode, data) -> resultCode == Activity.RESULT_OK)
        .build(createArticle);
  }

  /**
   * Each builder writes extras under fixed string keys, and the getters read them back. Renaming a
   * key on only one side makes that getter return null, false or absent.
   */
  public static class CreateIntent {
    public static String getTitle(Bundle bundle) {
      return bundle.getString("title");
    }

    public static String getHeader(Bundle bundle) {
      return bundle.getString("header");
    }

    /**
     * A missing key reads as false, so only intents built by withNoDraft turn drafts off.
     */
    public static boolean getNoDraft(Bundle bundle) {
      return bundle.getBoolean("noDraft", false);
    }

    public static ForumBoardDto getBoardDto(Bundle bundle) {
      return (ForumBoardDto) bundle.getSerializable("BOARD_DTO");
    }

    /**
     * Unlike the getters above, this one and getPictureInfo accept a null bundle and return absent
     * instead of dereferencing it.
     */
    public static Optional<String> getFrom(Bundle bundle) {
      return (bundle == null) ? Optional.absent() : Optional.fromNullable(bundle.getString("FROM"));
    }

    public static Optional<PictureInfo> getPictureInfo(Bundle bundle) {
      return (bundle == null) ? Optional.absent() : Optional.fromNullable((PictureInfo) bundle.getSerializable("PICTURE_INFO"));
    }

    public static Intent of(Context context, ForumBoardDto forumBoardDto, IAnalyticsService.CreateArticleFrom from) {
      Intent intent = new Intent(context, CreateArticleActivity.class);
      intent.putExtra("BOARD_DTO", forumBoardDto);
      intent.putExtra("FROM", from.name());
      return intent;
    }

    public static Intent of(Context context, ForumBoardDto forumBoardDto, PictureInfo pictureInfo, String clipData, IAnalyticsService.CreateArticleFrom createFrom) {
      Intent intent = new Intent(context, CreateArticleActivity.class);
      intent.putExtra("BOARD_DTO", forumBoardDto);
      // The cast selects the Serializable overload of putExtra, which matches the getSerializable
      // read in getPictureInfo.
      intent.putExtra("PICTURE_INFO", (Serializable) pictureInfo);
      intent.putExtra("CLIP_DATA", clipData);
      intent.putExtra("FROM", createFrom.name());
      return intent;
    }

    /**
     * Puts no BOARD_DTO in the intent; the presence of BOARD_VOTING_DTO is what makes getFragment
     * choose CreateBoardVotingArticleFragment.
     */
    public static Intent of(Context context, BoardVotingDto boardVotingDto, IAnalyticsService.CreateArticleFrom from) {
      Intent intent = new Intent(context, CreateArticleActivity.class);
      intent.putExtra("BOARD_VOTING_DTO", boardVotingDto);
      intent.putExtra("FROM", from.name());
      return intent;
    }

    static Intent shareFrom(Context context, Intent intent, ForumBoardDto forumBoardDto) {
      Intent createArticle = new Intent(context, CreateArticleActivity.class);
      createArticle.putExtra("BOARD_DTO", forumBoardDto);
      createArticle.putExtra("SHARE_INTENT", intent);
      return createArticle;
    }

    static Intent findShareIntent(Bundle bundle) {
      return (Intent) bundle.getParcelable("SHARE_INTENT");
    }

    /**
     * The title and header stored here are read back by getTitle and getHeader, and noDraft by
     * getNoDraft.
     */
    static Intent withNoDraft(Context context, ForumBoardDto forumBoardDto, String prefixedTitle, String prefixedHeader) {
      Intent intent = new Intent(context, CreateArticleActivity.class);
      intent.putExtra("noDraft", true);
      intent.putExtra("title", prefixedTitle);
      intent.putExtra("header", prefixedHeader);
      intent.putExtra("BOARD_DTO", forumBoardDto);
      return intent;
    }

  }

  /**
   * The choice depends only on whether the voting extra is non-null, so any intent without it gets
   * CreateArticleFragment.
   */
  @Override
  protected Class<? extends BaseFragment> getFragment() {
    return (getIntent().getSerializableExtra("BOARD_VOTING_DTO") != null) ?
        CreateBoardVotingArticleFragment.class : CreateArticleFragment.class;
  }

  @Override
  public boolean hasImageLoader() {
    return true;
  }

  /**
   * The hosted fragment gets the back event first; the default handling then runs and closes the
   * screen.
   */
  @Override
  public void onBackPressed() {
    ((CreateArticleFragment) getFragmentInstance()).onBackPressed();
    super.onBackPressed();
  }
}

/*
 * Hosts one dialog-style fragment that joins a forum board, updates a board profile, or edits the
 * creator's alias, picked from the "ACTION" extra. The static start and update methods build an
 * Intent through CreateIntent and launch it with ActivityFutureResult. They turn the activity's
 * result code into the value of the returned future. The fragments read the same extras back
 * through CreateIntent's readers, so the keys written in of and update must stay in step with the
 * keys read.
 */
package com.obtazo.curry.forum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.BaseFragmentActivity;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.lifecycle.ActivityFutureResult;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.util.ToolBarUtil;
import com.obtazo.future.IFuture;

public class ActionBoardActivity extends BaseFragmentActivity {

  /**
   * Stored as a Serializable under "ACTION"; each value selects one fragment class in
   * onLoggedInCreate.
   */
  public enum JoinType {
    JOIN, UPDATE, CREATOR;
  }

  /**
   * Pairs the extra writers with their readers. "FROM" holds a JoinForumBoardFrom when the intent
   * comes from of and an UpdateProfileFrom when it comes from update. A reader that does not match
   * the builder fails its cast.
   */
  public static class CreateIntent {
    
    /**
     * A missing key yields null, which the cast passes through unchanged.
     */
    public static ForumBoardDto resolveBoardDto(final Bundle bundle) {
      return (ForumBoardDto) bundle.getSerializable("BOARD_DTO");
    }
    
    public static JoinType getJoinActionType(final Bundle bundle) {
      return (JoinType) bundle.getSerializable("ACTION");
    }
    
    public static String getRemind(final Bundle bundle) {
      return bundle.getString("REMIND");
    }
    
    public static IAnalyticsService.JoinForumBoardFrom getJoinFrom(final Bundle bundle) {
      return (IAnalyticsService.JoinForumBoardFrom) bundle.getSerializable("FROM");
    }
    
    public static IAnalyticsService.UpdateProfileFrom getUpdateFrom(final Bundle bundle) {
      return (IAnalyticsService.UpdateProfileFrom) bundle.getSerializable("FROM");
    }
    
    /**
     * The action is always JOIN here; remind may be null, and the fragment then shows no remind
     * text.
     */
    private static Intent of(final Context context, final ForumBoardDto forumBoardDto, final IAnalyticsService.JoinForumBoardFrom from, final String remind) {
      final Intent intent = new Intent(context, ActionBoardActivity.class);
      intent.putExtra("BOARD_DTO", forumBoardDto);
      intent.putExtra("ACTION", JoinType.JOIN);
      intent.putExtra("REMIND", remind);
      intent.putExtra("FROM", from);
      return intent;
    }
    
    /**
     * The caller chooses the JoinType, so this intent can open the update fragment or the creator
     * fragment.
     */
    private static Intent update(final Context context, ForumBoardDto forumBoardDto, final JoinType joinType, final String remind, final IAnalyticsService.UpdateProfileFrom from) {
      final Intent intent = new Intent(context, ActionBoardActivity.class);
      intent.putExtra("BOARD_DTO", forumBoardDto);
      intent.putExtra("ACTION", joinType);
      intent.putExtra("REMIND", remind);
      intent.putExtra("FROM", from);
      return intent;
    }
  }
  
  @Override
  protected void onLoggedInCreate(final Bundle savedInstanceState) {
    setContentView(R.layout.activity_not_toolbar_single_fragment);
    // After re-creation the fragment manager restores the fragment under this tag, so returning
    // early avoids adding a second copy over it.
    if (getSupportFragmentManager().findFragmentByTag("prefFragment") != null) {
      return;
    }
    final JoinType type = (JoinType) getIntent().getSerializableExtra("ACTION");
    try {
      BaseFragment fragment = null;
      // newInstance can throw reflective exceptions, which is why this block is wrapped in try. If
      // the "ACTION" extra is missing, the switch throws NullPointerException, and the catch only
      // logs it.
      switch (type) {
        case JOIN:
          fragment = ActionBoardJoinFragment.class.newInstance();
          break;
        case UPDATE:
          fragment = ActionBoardUpdateFragment.class.newInstance();
          break;
        case CREATOR:
          fragment = ActionBoardCreatorFragment.class.newInstance();
          break;
      }
      // Passing the whole extras bundle is how ActionBoardBaseFragment reads BOARD_DTO, ACTION and
      // REMIND through CreateIntent.
      fragment.setArguments(getIntent().getExtras());
      getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, "prefFragment").commit();
    } catch (Exception e) {
      e.printStackTrace();
    }
    
  }

  /**
   * Same as the overload below with no remind text.
   */
  public static IFuture<ForumDaemon.JoinAction> start(final IManagedActivity fromActivity, final ForumBoardDto boardDto, final IAnalyticsService.JoinForumBoardFrom from) {
    return start(fromActivity, boardDto, from, null);
  }

  public static IFuture<ForumDaemon.JoinAction> start(final IManagedActivity fromActivity, final ForumBoardDto boardDto, final IAnalyticsService.JoinForumBoardFrom from, final String remind) {
    Intent startActivityIntent = CreateIntent.of(fromActivity.asActivity(), boardDto, from, remind);
    // The data intent is ignored. RESULT_OK becomes JOIN_NEW, and every other code, including a
    // finish without setResult, becomes CANCEL.
    return new ActivityFutureResult.Builder<ForumDaemon.JoinAction>().withManagedActivity(fromActivity).withConverter((resultCode, data) -> {
      if (resultCode == RESULT_OK) {
        return ForumDaemon.JoinAction.JOIN_NEW;
      } else {
        return ForumDaemon.JoinAction.CANCEL;
      }
    }).build(startActivityIntent);
  }
  
  public static IFuture<Boolean> update(final IManagedActivity fromActivity, final ForumBoardDto boardDto, final JoinType joinType, final IAnalyticsService.UpdateProfileFrom from) {
    return update(fromActivity, boardDto, joinType, null, from);
  }

  public static IFuture<Boolean> update(final IManagedActivity fromActivity, final ForumBoardDto boardDto, final JoinType joinType, final String remind, final IAnalyticsService.UpdateProfileFrom from) {
    Intent startActivityIntent = CreateIntent.update(fromActivity.asActivity(), boardDto, joinType, remind, from);
    // True only when the fragment set RESULT_OK before finishing, as the creator fragment does
    // after a successful save.
    return new ActivityFutureResult.Builder<Boolean>().withManagedActivity(fromActivity).withConverter((resultCode, data) -> {
      return resultCode == RESULT_OK;
    }).build(startActivityIntent);
  }

  /**
   * The container wraps its content and no toolbar is shown, which matches the toolbar-less layout
   * set in onLoggedInCreate.
   */
  @Override
  protected ToolBarUtil.ContainerHeightParams getContainerHeightParams() {
    return ToolBarUtil.ContainerHeightParams.WRAP_CONTENT;
  }
  
  @Override
  protected BaseActivity.ToolBarStyle getToolBarStyle() {
    return BaseActivity.ToolBarStyle.NO;
  }
  
}

/*
 * Restores a user's local data during registration and hands the profile back to whoever launched
 * it through a future. The caller uses start, which puts a ProfileDto in the intent. Creation
 * reads that profile and decides from its creation time whether a server sync is needed. A chain
 * of steps then runs, each launched from the completion callback of the one before: restore any
 * local backup; then, if syncing, fetch and save friends, create one-to-one groups, fetch and save
 * multi-member groups, and fetch accounts for group members not yet stored locally. Successful
 * runs end in successAndReturn, and server-call failures go to failAndFinishApp; both remove the
 * wait dialog with id 1 that step 1 shows.
 */
package com.obtazo.curry.regist;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.CrittercismService;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.friend.model.Account;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.lifecycle.ActivityFutureResult;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.model.account.AccountDto;
import com.obtazo.curry.model.account.ProfileDto;
import com.obtazo.curry.model.friend.FriendDto;
import com.obtazo.curry.model.group.ChatGroupDto;
import com.obtazo.curry.util.RpcAsyncTask;
import com.obtazo.curry.widget.CustomAlertDialogBuilder;
import com.obtazo.future.IFuture;
import com.obtazo.util.CollectionsLean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class RestoreDataActivity extends AbstractRegistActivity {
  private static final String PROFILE_DTO_KEY = "profileDto";


  /**
   * Set once in onNotLoggedInCreate from the launching intent, before step 1 starts. Later steps
   * read its uid, and successAndReturn sends it back as the result.
   */
  private ProfileDto profileDto;


  /**
   * Returns a future that yields the profile that successAndReturn puts in the result intent when
   * the activity ends with RESULT_OK. For any other result code the converter yields null and
   * never reads data.
   */
  public static IFuture<ProfileDto> start(final IManagedActivity managedActivity, ProfileDto profileDto) {
    Intent startActivityIntent = new Intent(managedActivity.asActivity(), RestoreDataActivity.class);
    startActivityIntent.putExtra(PROFILE_DTO_KEY, profileDto);

    return new ActivityFutureResult.Builder<ProfileDto>()
        .withManagedActivity(managedActivity)
        .withConverter((int resultCode, Intent data) -> resultCode != RESULT_OK ? null : getProfileDtoFromResult(data))
        .build(startActivityIntent);
  }


  /**
   * Sync is needed once at least 86400000 ms (24 hours) separate getCreateTime from
   * System.currentTimeMillis. For example, a profile created 25 hours ago gives 90000000 >=
   * 86400000, so this returns true. One created 23 hours ago gives 82800000, so this returns false
   * and only the backup is restored.
   */
  private static boolean isNeedSync(Intent intent) {
    ProfileDto profileDto = getProfileDto(intent);
    // sync when the profile was created at least one day ago
    return (System.currentTimeMillis() - profileDto.getCreateTime()) >= 86400000L;
  }


  private static ProfileDto getProfileDto(Intent intent) {
    return (ProfileDto) intent.getSerializableExtra(PROFILE_DTO_KEY);
  }


  /**
   * Reads the same key that successAndReturn writes into the result intent.
   */
  private static ProfileDto getProfileDtoFromResult(Intent data) {
    return (ProfileDto) data.getSerializableExtra(PROFILE_DTO_KEY);
  }


  /**
   * Handles a failed server step: it records the error, drops the wait dialog and asks the user
   * how to go on. Both buttons truncate the local database before restarting at step 1, so the new
   * run does not start on top of partly saved friends and groups.
   */
  private void failAndFinishApp(final Exception exception, String failedMethod) {
    AnalyticsServices.getInstance().finishRestoringDataOnError();

    CrittercismService.getInstance().logException(exception);

    // wait dialog
    removeDialog(1);

    CustomAlertDialogBuilder.create(this)
        .setTitle(R.string.backup_restore_failed)
        .setMessage(R.string.backup_restore_failed_message)
        .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            CurryManagers.registrationManager.truncateCurryDb();
            // true forces the full server sync whatever the profile's age.
            step1RestoreBackup(true);
          }
        })
        .setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            AnalyticsServices.getInstance().skipSyncingDataFromServer();

            CurryManagers.registrationManager.truncateCurryDb();
            // false restores only the backup and then goes straight to successAndReturn, so the
            // caller still gets RESULT_OK.
            step1RestoreBackup(false);
          }
        })
        .show();
  }


  /**
   * A blank nickname is only reported, by throwing and catching an Exception so the log carries a
   * stack trace. The restore goes ahead either way.
   */
  @Override
  protected void onNotLoggedInCreate(Bundle savedInstanceState) {
    AnalyticsServices.getInstance().beginRestoringData();

    Intent intent = this.getIntent();
    final boolean needSync = isNeedSync(intent);
    this.profileDto = getProfileDto(intent);

    if (StringUtils.isBlank(profileDto.getNickname())) {
      try {
        throw new Exception("nickname is null");
      } catch (Exception e) {
        CrittercismService.getInstance().logException(e);
      }
    }

    step1RestoreBackup(needSync);
  }

  @Override
  protected void onNotLoggedResume() {
  }


  /**
   * <p>
   * 復元処理のステップを定義します。<br>
   * </p>
   * <ol>
   * <li>バックアップがあれば復元する</li>
   * <li>サーバから友だちのリストを取得する</li>
   * <li>取得した友だちを保存する</li>
   * <li>友だちとの1:1グループを作成する</li>
   * <li>ServerからMulti Groupのリストを取得する</li>
   * <li>取得したMulti Groupを保存する</li>
   * <li>MissingなAccountを特定し、Serverから取得する</li>
   * <li>MissingなAccountとの1:1グループを作成し、Accountを保存する</li>
   * </ol>
   *
   * <pre>
   *   step1RestoreBackup(needSync) <br>
   *   if(needSync) {
   *     step2ListFriendsFromServer
   *         .step3RecoverFriends
   *         .step4RecoverOneToOneChatGroups
   *         .step5ListMultiChatGroupsFromServer
   *         .step6SaveMultiChatGroup
   *         .step7ProcessMissingMultiChatGroups
   *         .step8RecoverOneToOneChatGroupsAndStop
   *   }
   * </pre>
   */


  private void step1RestoreBackup(boolean needSync) {
    // onPreExecute shows the wait dialog on the UI thread before the backup restore runs in the
    // background. The dialog stays up through every later step until successAndReturn or
    // failAndFinishApp removes it. A backup is restored only when isBackupExists reports one for
    // this uid.
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected void onPreExecute() {
        // wait dialog
        showDialog(1);
      }

      @Override
      protected Void doInBackground(Void... params) {
        if (CurryManagers.registrationManager.isBackupExists(profileDto.getUid())) {
          CurryManagers.registrationManager.restoreBackup(profileDto.getUid());
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void result) {
        // needSync comes from the profile's age on first launch, and from the button chosen after
        // a failure.
        if (needSync) {
          step2ListFriendsFromServer();
        } else {
          successAndReturn();
        }
      }
    }.execute();
  }


  private void step2ListFriendsFromServer() {
    // Built with this activity. Either exception type goes to failAndFinishApp, and only a success
    // moves on to step 3.
    new RpcAsyncTask<Void, Void, List<FriendDto>>(this) {
      @Override
      protected List<FriendDto> doInBackground(Void... params) throws AsyncException, DomainException {
        return CurryManagers.registrationManager.listFriendsWithState();
      }

      @Override
      protected void postExecuteSuccess(List<FriendDto> result) {
        step3RecoverFriends(result);
      }

      @Override
      protected void postExecute() {}

      @Override
      protected void postExecuteFail(AsyncException exception) {
        failAndFinishApp(exception, "step2ListFriendsFromServer");
      }

      @Override
      protected void postExecuteFail(DomainException exception) {
        failAndFinishApp(exception, "step2ListFriendsFromServer");
      }
    }.execute();
  }


  /**
   * An empty friend list skips steps 3 and 4. Otherwise the friends are saved in the background,
   * and the Account list that the save returns goes to step 4. This task has no failure callback.
   */
  private void step3RecoverFriends(final List<FriendDto> result) {
    if (result.isEmpty()) {
      // リストが空ならばServerからMulti Groupのリストを取得する。
      step5ListMultiChatGroupsFromServer();
    } else {
      new AsyncTask<Void, Void, List<Account>>() {
        @Override
        protected void onPreExecute() {}

        @Override
        protected List<Account> doInBackground(Void... params) {
          return CurryManagers.registrationManager.saveFriendsDataFromServer(result);
        }

        @Override
        protected void onPostExecute(List<Account> result) {
          step4RecoverOneToOneChatGroups(result);
        }
      }.execute();
    }
  }


  private void step4RecoverOneToOneChatGroups(List<Account> accounts) {
    // The saved list is checked again, because it can be empty even when the server list was not.
    if (accounts.isEmpty()) {
      // リストが空ならばServerからMulti Groupのリストを取得する。
      step5ListMultiChatGroupsFromServer();
    } else {
      new RpcAsyncTask<Void, Void, Void>(this) {
        @Override
        protected Void doInBackground(Void... params) throws AsyncException, DomainException {
          // One to Oneグループ
          List<List<Account>> partition = CollectionsLean.partition(accounts, 50);
          // Each sublist from partition(accounts, 50) is a separate server call, made one after
          // another with the user's own uid. If any call throws, the remaining sublists are not
          // sent and control goes to failAndFinishApp.
          for (List<Account> sub : partition) {
            CurryManagers.registrationManager.createInvisibleOneToOneChatGroups(sub, profileDto.getUid());
          }

          return null;
        }

        @Override
        protected void postExecuteSuccess(Void result) {
          step5ListMultiChatGroupsFromServer();
        }

        @Override
        protected void postExecute() {}

        @Override
        protected void postExecuteFail(AsyncException exception) {
          failAndFinishApp(exception, "step4RecoverOneToOneChatGroups");
        }

        @Override
        protected void postExecuteFail(DomainException exception) {
          failAndFinishApp(exception, "step4RecoverOneToOneChatGroups");
        }
      }.execute();
    }
  }


  private void step5ListMultiChatGroupsFromServer() {
    new RpcAsyncTask<Void, Void, List<ChatGroupDto>>(this) {
      @Override
      protected List<ChatGroupDto> doInBackground(Void... params) throws AsyncException, DomainException {
        return CurryManagers.registrationManager.listMultiChatGroupsFromServer();
      }

      @Override
      protected void postExecuteSuccess(List<ChatGroupDto> result) {
        // Multi Groupが無いので、MissingなAccountは存在しない。
        if (result.isEmpty()) {
          successAndReturn();
        } else {
          step6SaveMultiChatGroup(result);
        }
      }

      @Override
      protected void postExecute() {}

      @Override
      protected void postExecuteFail(AsyncException exception) {
        failAndFinishApp(exception, "step5ListMultiChatGroupsFromServer");
      }

      @Override
      protected void postExecuteFail(DomainException exception) {
        failAndFinishApp(exception, "step5ListMultiChatGroupsFromServer");
      }
    }.execute();
  }


  /**
   * Saves the groups in the background. The returned ChatGroup list, with its members, is what
   * step 7 scans. There is no failure callback here.
   */
  private void step6SaveMultiChatGroup(final List<ChatGroupDto> chatGroupDtos) {
    new AsyncTask<Void, Void, List<ChatGroup>>() {
      @Override
      protected List<ChatGroup> doInBackground(Void... params) {
        return CurryManagers.registrationManager.saveMultiChatGroups(chatGroupDtos, profileDto.getUid());
      }

      @Override
      protected void onPostExecute(List<ChatGroup> result) {
        step7ProcessMissingMultiChatGroups(result);
      }
    }.execute();
  }


  /**
   * Member ids from all groups go into a HashSet, so a member shared by several groups is counted
   * once. The user's own uid is then removed so it is never looked up. For example, groups {me, A,
   * B} and {me, B, C} give {A, B, C}. If only A is stored locally, the missing list holds B and C.
   * findLocalMissingAccount runs on the calling thread before the task starts.
   */
  private void step7ProcessMissingMultiChatGroups(List<ChatGroup> chatGroups) {
    Set<String> allMemberIds = new HashSet<>();

    for (ChatGroup chatGroup : chatGroups) {
      for (Account account : chatGroup.getMembers()) {
        allMemberIds.add(account.getId());
      }
    }
    allMemberIds.remove(this.profileDto.getUid());

    final List<String> missingAccountIds = CurryManagers.registrationManager
        .findLocalMissingAccount(new ArrayList<String>(allMemberIds));

    // Missing account processing
    new RpcAsyncTask<Void, Void, List<AccountDto>>(this) {
      @Override
      protected List<AccountDto> doInBackground(Void... params) throws AsyncException, DomainException {
        // When nothing is missing, the server call is skipped and the empty list leads straight to
        // successAndReturn.
        return !missingAccountIds.isEmpty() ? CurryManagers.registrationManager.listAccountsByUids(missingAccountIds)
            : Collections.<AccountDto>emptyList();
      }

      @Override
      protected void postExecuteSuccess(List<AccountDto> result) {
        if (result.isEmpty()) {
          successAndReturn();
        } else {
          List<Account> missingAccounts = new ArrayList<>();

          for (AccountDto accountDto : result) {
            // Each fetched account becomes a local Account with FriendState.NONE, and its
            // lastSyncTime is set to the current time.
            Account.Builder builder = new Account.Builder(accountDto.getUid(), accountDto.getNickname(),
                accountDto.getLastUpdateTime(), Account.FriendState.NONE, accountDto.getUsername(),
                accountDto.getThumbnailUrl()).iconExists(accountDto.isIconExists())
                .isBroadcaster(accountDto.isBroadcaster()).lastSyncTime(System.currentTimeMillis())
                .currygaId(accountDto.getCurrygaId());

            missingAccounts.add(builder.build());
          }

          step8RecoverOneToOneChatGroupsAndStop(missingAccounts);
        }
      }

      @Override
      protected void postExecute() {}

      @Override
      protected void postExecuteFail(AsyncException exception) {
        failAndFinishApp(exception, "step7ProcessMissingMultiChatGroups");
      }

      @Override
      protected void postExecuteFail(DomainException exception) {
        failAndFinishApp(exception, "step7ProcessMissingMultiChatGroups");
      }
    }.execute();
  }


  /**
   * Group creation is the server call and runs in the background. The accounts are saved only
   * after it succeeds, so a failure here leaves them unsaved before the database is truncated
   * again.
   */
  private void step8RecoverOneToOneChatGroupsAndStop(final List<Account> accounts) {
    new RpcAsyncTask<Void, Void, Void>(this) {
      @Override
      protected Void doInBackground(Void... params) throws AsyncException, DomainException {
        CurryManagers.registrationManager.createInvisibleOneToOneChatGroups(accounts, profileDto.getUid());
        return null;
      }

      @Override
      protected void postExecuteSuccess(Void result) {
        CurryManagers.registrationManager.saveAccounts(accounts);
        successAndReturn();
      }

      @Override
      protected void postExecute() {}

      @Override
      protected void postExecuteFail(AsyncException exception) {
        failAndFinishApp(exception, "step8RecoverOneToOneChatGroupsAndStop");
      }

      @Override
      protected void postExecuteFail(DomainException exception) {
        failAndFinishApp(exception, "step8RecoverOneToOneChatGroupsAndStop");
      }
    }.execute();
  }


  /**
   * Dismisses the wait dialog, records the finish and repeats the blank-nickname report. It then
   * returns profileDto under PROFILE_DTO_KEY with RESULT_OK, which is the value the converter in
   * start reads.
   */
  private void successAndReturn() {
    // wait dialog
    removeDialog(1);
    AnalyticsServices.getInstance().finishRestoringData();

    if (StringUtils.isBlank(this.profileDto.getNickname())) {
      try {
        throw new Exception("nickname is null");
      } catch (Exception e) {
        CrittercismService.getInstance().logException(e);
      }
    }

    Intent intent = new Intent();
    intent.putExtra(PROFILE_DTO_KEY, this.profileDto);
    setResult(RESULT_OK, intent);
    finish();
  }

}

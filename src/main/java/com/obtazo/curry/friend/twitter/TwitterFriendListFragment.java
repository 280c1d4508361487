/*
 * Lists the user's mutual Twitter follows (IDs present in both the friends list and the followers
 * list, capped at 1000) in a paged list. The user can invite rows that map to an app account, send
 * a direct message to the rest, follow a fixed Twitter account, tweet, or disconnect Twitter.
 * onCreateView builds the Twitter client from the stored credential and starts a background task
 * that intersects the ID lists, looks up matching app accounts and sorts the IDs into
 * allTwitterFriendIds. Pages of 100 IDs are then fetched by getMoreFriendsFromTwitter and filtered
 * by listTwitterFriendFromServer, which appends the survivors to twitterFriendsOnScreen. The
 * scroll listener requests later pages, and indexOfCurrentPage and loading are shared between
 * these steps.
 */
package com.obtazo.curry.friend.twitter;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.friend.model.Account;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.model.account.AccountDto;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.Logger;
import com.obtazo.curry.util.RpcAsyncTask;
import com.obtazo.curry.widget.CustomAlertDialogBuilder;
import com.obtazo.future.Futures;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.londatiga.android.ActionItem;

import org.apache.commons.lang3.StringUtils;

import twitter4j.Relationship;
import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;

public class TwitterFriendListFragment extends BaseFragment {
  /**
   * Twitter client, set in onCreateView only when a stored credential exists; every network call
   * in this class goes through it.
   */
  Twitter twitter;

  /**
   * Twitter user ID that the follow menu action checks with showFriendship and then follows.
   */
  private static final long ID_OF_CURRY_TWITTER_ACCOUNT = 467199365L;
  /**
   * Index of the first page and the starting value of indexOfCurrentPage; the scroll listener
   * requires the index to be above it, so paging by scroll begins only after the first page has
   * been requested.
   */
  protected static final int START_INDEX_OF_TRITTER_FRIEND_LIST = 0;
  /**
   * Maximum number of IDs per lookupUsers call; page p covers IDs p*100 through p*100+99, with
   * inclusive ends.
   */
  private static final int PAGE_SIZE_OF_TWITTER_FRIENDS = 100;
  /**
   * Cap on how many mutual IDs are kept after intersection.
   */
  private static final int MAX_OF_SHOW_TWITTER_FRIENDS = 1000;
  private ListView twitterFriendListView;
  /**
   * Created once in onCreateView and reused for every Twitter failure.
   */
  Toast twitterErrorToast;
  TwitterFriendListAdapter twitterFriendListAdapter;
  /**
   * App accounts keyed by Twitter ID; an empty map until the loading task replaces it with the
   * server result.
   */
  private Map<Long, AccountDto> accountsByTwitter;
  /**
   * Rows accumulated across all pages; each page is appended here before the adapter is reset with
   * it, and rows are removed after a successful invite.
   */
  List<TwitterFriend> twitterFriendsOnScreen;
  /**
   * Sorted mutual IDs; every page is a slice of this array.
   */
  private long[] allTwitterFriendIds;
  /**
   * Number of pages requested so far, incremented at the start of each fetch, so after the first
   * page it is 1 and the next page starts at 100.
   */
  private int indexOfCurrentPage = START_INDEX_OF_TRITTER_FRIEND_LIST;
  // Starts true so no page is requested until the first batch of rows arrives and raises
  // totalItemCount, or a page ends with no rows to add.
  private boolean loading = true;
  final Logger logger = Logger.getInstance(TwitterFriendListFragment.class);

  /**
   * Copies original[start, end) into a new array of length end - start, zero-filling any slots
   * past the end of original. It throws IllegalArgumentException when start > end and
   * ArrayIndexOutOfBoundsException when start lies outside 0..length. With 250 IDs, start 200 and
   * end 250 give a 50-element copy.
   */
  private long[] copyRangeOf(long[] original, int start, int end) {
    if (start > end)
      throw new IllegalArgumentException();
    final int originalLength = original.length;
    if (start < 0 || start > originalLength)
      throw new ArrayIndexOutOfBoundsException();
    final int resultLength = end - start;
    // Clamps the copy so it never reads past original; any remaining result slots stay 0.
    final int copyLength = Math.min(resultLength, originalLength - start);
    final long[] result = new long[resultLength];
    System.arraycopy(original, start, result, 0, copyLength);
    return result;
  }

  /**
   * Runs on a background thread, since both callers invoke it from doInBackground; end is
   * inclusive. The page index is advanced before the lookup, so after a TwitterException the next
   * request moves on to the following page. Users whose profile image URL fails to parse are left
   * out of the page.
   */
  private void getMoreFriendsFromTwitter(int start, int end) {
    indexOfCurrentPage++;
    try {
      // end + 1 because copyRangeOf treats its end as exclusive.
      long[] friendUids = copyRangeOf(allTwitterFriendIds, start, end + 1);
      ResponseList<User> lookupUsers = twitter.lookupUsers(friendUids);
      List<TwitterFriend> newTwitterFriends = new ArrayList<TwitterFriend>();
      for (User user : lookupUsers) {
        try {
          newTwitterFriends.add(new TwitterFriend(user.getId(), user.getName(), user
            .getScreenName(), new URL(user.getProfileImageURL()), user.getLang()));
        } catch (MalformedURLException e) {
          // omit lookupUsers who profile image get error.
        }
      }
      // The filtered rows reach twitterFriendsOnScreen only in that task's postExecute.
      listTwitterFriendFromServer(newTwitterFriends);
    } catch (TwitterException e) {
      logger.debug(e.getMessage());
      twitterErrorToast.show();
      // Clears loading so the scroll listener may request the next page even though no rows were
      // added.
      loading = false;
    }
  }

  /**
   * Fetches the page selected by indexOfCurrentPage behind progress dialog 6. When firstCall is
   * false, the list is then scrolled to the first row of the page just requested: loading page 1
   * moves the index to 2 and selects row (2-1)*100 = 100.
   */
  private void listMoreTwitterFriend(final boolean firstCall) {
    new AsyncTask<Void, Void, Integer>() {
      @Override
      protected Integer doInBackground(Void... params) {
        // With 250 IDs and index 2: start is 200, and end is min(299, 249) = 249, so only 50 IDs
        // are requested.
        int start = indexOfCurrentPage * PAGE_SIZE_OF_TWITTER_FRIENDS;
        int end =
          Math.min(start + PAGE_SIZE_OF_TWITTER_FRIENDS - 1, allTwitterFriendIds.length - 1);
        getMoreFriendsFromTwitter(start, end);
        return end;
      }

      @Override
      protected void onPreExecute() {
        showDialog(6);
      }

      @Override
      protected void onPostExecute(Integer end) {
        removeDialog(6);
        // Redraws the list from the accumulated rows.
        twitterFriendListAdapter.reset(twitterFriendsOnScreen);
        if (!firstCall) {
          twitterFriendListView.setSelection((indexOfCurrentPage - 1) * PAGE_SIZE_OF_TWITTER_FRIENDS);
        }
      }
    }.execute();
  }

  /**
   * In the background, collects the page's rows whose Twitter ID has an app account. Only when at
   * least one matches, it loads pending and accepted friends plus blocked friends, attaches the
   * AccountDto to each matched row, flags rows whose account is among them, and removes the
   * flagged rows. If no row matches, no friend lists are loaded and the whole page is kept.
   * postExecute then sorts the page and appends it on screen.
   */
  private void listTwitterFriendFromServer(final List<TwitterFriend> newTwitterFriends) {
    new RpcAsyncTask<Void, Void, Void>(getActivity()) {
      @Override
      protected Void doInBackground(Void... params) throws AsyncException, DomainException {
        Map<Long, AccountDto> twitterUidMappings = new HashMap<Long, AccountDto>();
        for (TwitterFriend friend : newTwitterFriends) {
          if (accountsByTwitter.containsKey(friend.getTwitterId())) {
            twitterUidMappings.put(friend.getTwitterId(), accountsByTwitter.get(friend.getTwitterId()));
          }
        }
        if (!twitterUidMappings.isEmpty()) {
          List<Account> friendsNeedExclude = CurryManagers.friendManager.listWaitAcceptFriendsAndFriends();
          friendsNeedExclude.addAll(CurryManagers.friendManager.listBlockedFriends());
          for (TwitterFriend twitterFriend : newTwitterFriends) {
            if (twitterUidMappings.containsKey(twitterFriend.getTwitterId())) {
              twitterFriend.setAccount(twitterUidMappings.get(twitterFriend.getTwitterId()));
            }
          }
          for (Account account : friendsNeedExclude) {
            for (TwitterFriend twitterFriend : newTwitterFriends) {
              // The break means each excluded account flags at most the first row with that
              // account.
              if (twitterFriend.isSameCurryAccount(account.getId())) {
                twitterFriend.setCurryFriend(true);
                break;
              }
            }
          }
          List<TwitterFriend> excludeData = new ArrayList<TwitterFriend>();
          for (TwitterFriend friend : newTwitterFriends) {
            if (friend.isCurryFriend())
              excludeData.add(friend);
          }
          newTwitterFriends.removeAll(excludeData);
        }
        return null;
      }

      @Override
      protected void postExecuteSuccess(Void result) {
        // NO-OP
      }

      @Override
      protected void postExecute() {
        // Sorting is done per page, so the order holds within each page, while pages stay in the
        // order they were fetched.
        Collections.sort(newTwitterFriends, new TwitterFriendComparator());
        // An empty page never grows totalItemCount, so loading is cleared here; otherwise the
        // scroll listener would stay blocked.
        if (newTwitterFriends.isEmpty()) {
          loading = false;
        }
        twitterFriendsOnScreen.addAll(newTwitterFriends);
        twitterFriendListAdapter.reset(twitterFriendsOnScreen);
      }
    }.execute();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Required for onCreateOptionsMenu and onOptionsItemSelected to be called.
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // The inflated items are dispatched in onOptionsItemSelected.
    inflater.inflate(R.menu.activity_twitter_friends, menu);
  }
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View fragmentView = inflater.inflate(R.layout.fragment_twitter_friend_list, container, false);

    // The collections and the toast are created before any task starts, because the tasks and
    // listeners below read them.
    accountsByTwitter = new HashMap<Long, AccountDto>();
    twitterFriendsOnScreen = new ArrayList<TwitterFriend>();
    twitterErrorToast = Toast.makeText(getActivity(), R.string.error_twitter, Toast.LENGTH_SHORT);
    twitterFriendListView = (ListView) fragmentView.findViewById(R.id.twitterFriendListView);
    twitterFriendListAdapter =
      new TwitterFriendListAdapter(getActivity(), getImageLoader(),
        new ArrayList<TwitterFriend>());
    twitterFriendListView.setAdapter(twitterFriendListAdapter);
    TwitterAccessToken accessToken = CurryManagers.pref.getTwitterCredential();
    // Without a credential, the helper shows the error toast and closes, and null is returned as
    // the view.
    if (accessToken == null) {
      showErrorAndBackToConnectActivity("cannot find twitter credential, redirect to connect activity");
      fragmentView = null;
    } else {
      // The client gets the app consumer credentials and then the user's access token before any
      // task uses it.
      twitter = new TwitterFactory().getInstance();
      twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY",
          "YOUR_TWITTER_CONSUMER_SECRET");
      twitter.setOAuthAccessToken(new AccessToken(accessToken.getToken(), accessToken
          .getTokenSecret()));

      twitterFriendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // Rows for which isConnectedToTwitter is true get an invite to their attached account;
          // other rows get the direct-message dialog.
          if (position >= 0) {
            TwitterFriend friend = (TwitterFriend) parent.getAdapter().getItem(position);
            if (friend.isConnectedToTwitter()) {
              popupAddTwitterFriendDialog(friend);
            } else {
              sendDirectMessageToTwitterFriend(friend);
            }
          }
        }

        // Confirmation dialog titled with the account's nickname. OK calls inviteFriend behind
        // dialog 4. A false result or an AsyncException shows a try-later toast, while true
        // removes the row from the list and the adapter and confirms.
        private void popupAddTwitterFriendDialog(TwitterFriend friend) {
          final AccountDto account = friend.getAccount();
          CustomAlertDialogBuilder.create(getActivity()).setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              new RpcAsyncTask<Void, Void, Boolean>(getActivity()) {

                @Override
                protected Boolean doInBackground(Void... params) throws AsyncException {
                  return CurryManagers.friendManager.inviteFriend(account);
                }

                @Override
                protected void onPreExecute() {
                  showDialog(4);
                }

                @Override
                protected void postExecute() {
                  removeDialog(4);
                }

                @Override
                protected void postExecuteFail(AsyncException e) {
                  CurryUIs.showToast(getActivity(), R.string.error_please_try_later);
                }

                @Override
                protected void postExecuteSuccess(Boolean result) {
                  if (!result) {
                    CurryUIs.showToast(getActivity(), R.string.error_please_try_later);
                  } else {
                    removeFriend(account.getUid());
                    CurryUIs.showToast(getActivity(), R.string.send_invitation_complete);
                  }
                }

                private void removeFriend(String uid) {
                  // Removing inside the for-each loop is followed at once by break, so the
                  // iterator is never advanced after the list changes, which would otherwise raise
                  // ConcurrentModificationException.
                  for (final TwitterFriend friend : twitterFriendsOnScreen) {
                    if (friend.isSameCurryAccount(uid)) {
                      twitterFriendsOnScreen.remove(friend);
                      // The adapter is updated directly as well as the backing list.
                      twitterFriendListAdapter.removeFriend(account.getUid());
                      break;
                    }
                  }
                }
              }.execute();
            }
          }).setNegativeButton(getActivity().getText(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
          }).setTitle(
            String.format(getActivity().getText(R.string.invite_friend_dialog_title).toString(),
              account.getNickname())).setMessage(
            String.format(getActivity().getText(R.string.invite_friend_dialog_message).toString(),
              account.getNickname())).show();
        }

        // Direct-message dialog prefilled with the share text. OK with blank text only shows a
        // toast; otherwise it resolves the user's profile URL, then sends the text, a space and
        // the URL to the row's Twitter ID off the UI thread.
        private void sendDirectMessageToTwitterFriend(TwitterFriend friend) {
          View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_share_to_twitter, null);
          final EditText dmOnTwitterEditText = (EditText) dialogView.findViewById(R.id.shareOnTwitterEditText);
          if (StringUtils.isBlank(CurryManagers.pref.getCurrygaId())) {
            dmOnTwitterEditText.setText(R.string.share_app_desc);
          } else {
            dmOnTwitterEditText.setText(R.string.share_app_desc);
          }
          CustomAlertDialogBuilder.create(getActivity()).setView(dialogView)
                                  .setTitle(R.string.send_direct_message_to_twitter_friend_dialog_title)
                                  .setMessage(String.format(getString(R.string.send_direct_message_to_twitter_friend_dialog_message), friend.getScreenName()))
                                  .setPositiveButton(R.string.ok,
                                    (dialog, which) -> {
                                      if (StringUtils.isBlank(dmOnTwitterEditText.getText().toString())) {
                                        CurryUIs.showToast(getActivity(), R.string.error_empty_input_text);
                                      } else {
                                        AnalyticsServices.getInstance().shareAppFromTwitterDM();
                                        showDialog(4);

                                        // The message is built only after the profile URL
                                        // resolves; dialog 4 is removed on both the success path
                                        // and the TwitterException path.
                                        addToSession(CurryManagers.accountDaemon.findProfileUrl())
                                          .consume(profileUrl -> {
                                            Futures.async(() -> twitter.sendDirectMessage(friend.getTwitterId(),
                                                                                          dmOnTwitterEditText.getText().toString() + " " + profileUrl))
                                                   .consume(sendDirectMessageResult -> {
                                                              removeDialog(4);
                                                              AnalyticsServices.getInstance().shareAppSuccessFromTwitterDM();
                                                              CurryUIs.showToast(getActivity(), R.string.send_direct_message_success);
                                                            })
                                                   .consumeError(TwitterException.class,
                                                                 exception -> {
                                                                   logger.debug(exception.getMessage());
                                                                   twitterErrorToast.show();
                                                                   removeDialog(4);
                                                                 });
                                          });
                                      }
                                    })
                                  .setNegativeButton(R.string.cancel, (dialog, which) -> {})
                                  .show();
        }
      });

      twitterFriendListView.setOnScrollListener(new AbsListView.OnScrollListener() {
        // Row count at the moment the last load was seen to finish; a larger count means a new
        // page arrived.
        private int previousTotal = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
          int totalItemCount) {
          if (loading) {
            // For example, 100 rows after the first page and 198 after the second clears loading
            // and records 198.
            if (totalItemCount > previousTotal) {
              loading = false;
              previousTotal = totalItemCount;
            }
          }
          // Loads the next page only when all of these hold: the previous load has grown the row
          // count or ended with no rows to add, the last row is visible, rows exist, ids remain,
          // and the first page has been fetched. With 250 ids and indexOfCurrentPage 3, 300 > 250 fails and loading stops.
          if (!loading && (view.getLastVisiblePosition() == view.getCount()-1)
              && twitterFriendsOnScreen != null
              && !twitterFriendsOnScreen.isEmpty()
              && allTwitterFriendIds.length > (indexOfCurrentPage * PAGE_SIZE_OF_TWITTER_FRIENDS)
              && indexOfCurrentPage > START_INDEX_OF_TRITTER_FRIEND_LIST) {
            loading = true;
            listMoreTwitterFriend(false);
          }
        }
      });

      // Initial load: fetches both ID lists, intersects them, maps them to app accounts, sorts
      // them and requests the first page, all behind dialog 6.
      new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... params) {
          try {
            // Cursor -1 asks for the first page of IDs in each list; only that page is read.
            long[] friendIds = twitter.getFriendsIDs(-1L).getIDs();
            long[] followerIds = twitter.getFollowersIDs(-1L).getIDs();
            List<Long> mutualTwitterFriendIds = new ArrayList<Long>();
            // Nested scan whose order follows followerIds. Followers [5, 9] and friends [9, 2]
            // give [9].
            for (long followerId : followerIds) {
              for (long friendId : friendIds) {
                if (followerId == friendId) {
                  mutualTwitterFriendIds.add(friendId);
                  break;
                }
              }
            }
            // Keeps the first 1000 IDs in follower order.
            if (mutualTwitterFriendIds.size() > MAX_OF_SHOW_TWITTER_FRIENDS) {
              mutualTwitterFriendIds = mutualTwitterFriendIds.subList(0, MAX_OF_SHOW_TWITTER_FRIENDS);
            }

            accountsByTwitter = CurryManagers.userManager.listAccountsByTwitterIds(mutualTwitterFriendIds);
            List<TwitterId> sortedTwitterIds = new ArrayList<TwitterId>();
            // When any ID has an app account, each ID is tagged with whether it does and ordered
            // by TwitterIdComparator; otherwise the IDs are sorted numerically ascending.
            if (!accountsByTwitter.isEmpty()) {
              for (Long mutualId : mutualTwitterFriendIds) {
                if (accountsByTwitter.containsKey(mutualId)) {
                  sortedTwitterIds.add(new TwitterId(mutualId, true));
                } else {
                  sortedTwitterIds.add(new TwitterId(mutualId, false));
                }
              }
              Collections.sort(sortedTwitterIds, new TwitterIdComparator());
              allTwitterFriendIds = new long[sortedTwitterIds.size()];
              for (int i = 0; i < sortedTwitterIds.size(); i++) {
                allTwitterFriendIds[i] = sortedTwitterIds.get(i).getTwitterId();
              }
            } else {
              allTwitterFriendIds = new long[mutualTwitterFriendIds.size()];
              for (int i = 0; i < allTwitterFriendIds.length; i++) {
                allTwitterFriendIds[i] = mutualTwitterFriendIds.get(i);
              }
              Arrays.sort(allTwitterFriendIds);
            }
            // First page: indexes 0 through min(99, length - 1), which leaves indexOfCurrentPage
            // at 1.
            getMoreFriendsFromTwitter(START_INDEX_OF_TRITTER_FRIEND_LIST,
                Math.min(PAGE_SIZE_OF_TWITTER_FRIENDS - 1, allTwitterFriendIds.length - 1));
          } catch (final TwitterException e) {
            // A Twitter failure here closes the screen through the helper, while an AsyncException
            // from the account lookup is only logged.
            showErrorAndBackToConnectActivity(e.getMessage());
          } catch (AsyncException e2) {
            logger.debug(e2.getMessage());
          }
          return null;
        }

        @Override
        protected void onPreExecute() {
          showDialog(6);
        }

        @Override
        protected void onPostExecute(Void result) {
          removeDialog(6);
          // Posting defers the adapter reset to a later turn of the main loop instead of running
          // it inside onPostExecute.
          new Handler().post(new Runnable() {
            @Override
            public void run() {
              twitterFriendListAdapter.reset(twitterFriendsOnScreen);
            }
          });
        }
      }.execute();
    }
    return fragmentView;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // Handled items return true; anything else goes to the superclass.
    switch (item.getItemId()) {
    case R.id.followCurryItem:
      new FollowCurryItem().run();
      break;
    case R.id.shareOnTwitterItem:
      new PostTweetItem().run();
      break;
    case R.id.disconnectTwitterItem:
      new LogoutTwitterItem().run();
      break;
    default:
      return super.onOptionsItemSelected(item);
    }
    return true;
  }

  /**
   * Tweet dialog prefilled with the share text. With non-blank text it chains the profile URL
   * lookup into updateStatus with the text, a space and the URL, and shows success or the Twitter
   * error toast, removing dialog 4 either way.
   */
  class PostTweetItem extends ActionItem implements Runnable {
    private PostTweetItem() {
    }

    @Override
    public void run() {
      View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_share_to_twitter, null);
      EditText shareOnTwitterEditText = (EditText) dialogView.findViewById(R.id.shareOnTwitterEditText);
      shareOnTwitterEditText.setText(getString(R.string.share_app_desc));
      CustomAlertDialogBuilder.create(getActivity()).setView(dialogView)
        .setPositiveButton(getText(R.string.ok),
           (dialog, which) -> {
             if (StringUtils.isBlank(shareOnTwitterEditText.getText().toString())) {
               CurryUIs.showToast(getActivity(), R.string.error_empty_input_text);
             } else {
               showDialog(4);
               AnalyticsServices.getInstance().shareAppFromTwitterTimelines();
               addToSession(CurryManagers.accountDaemon.findProfileUrl())
                 .flatMap((Object vo) -> {
                   // The profile URL result arrives untyped through flatMap and is cast to String.
                   String profileUrl = (String) vo;
                   return Futures.async(() -> twitter.updateStatus(shareOnTwitterEditText.getText().toString() + " " + profileUrl));
                 })
                 .consume((input) -> {
                           removeDialog(4);
                           AnalyticsServices.getInstance().shareAppSuccessFromTwitterTimelines();
                           CurryUIs.showToast(getActivity(), R.string.post_tweet_success);
                         })
                 .consumeError(TwitterException.class,
                               (exception) -> {
                                 logger.debug(exception.getMessage());
                                 twitterErrorToast.show();
                                 removeDialog(4);
                               });
             }
           })
        .setNegativeButton(getText(R.string.cancel), (dialog, which) -> {})
        .setTitle(R.string.share_app_with_twitter)
        .setMessage(R.string.share_app_with_twitter_dialog_message)
        .show();
    }
  }

  /**
   * After confirmation, disconnects Twitter on the server behind dialog 4. On success it
   * overwrites the stored credential and sets the stored Twitter ID to 0, then closes the screen.
   */
  class LogoutTwitterItem extends ActionItem implements Runnable {
    private LogoutTwitterItem() {
    }

    @Override
    public void run() {
      CustomAlertDialogBuilder.create(getActivity())
        .setPositiveButton(getText(R.string.ok), (dialog, which) -> {
          new RpcAsyncTask<Void, Void, Void>(getActivity()) {

            @Override
            protected Void doInBackground(Void... params) throws AsyncException, DomainException {
              CurryManagers.userManager.disconnectTwitter();
              return null;
            }

            @Override
            protected void onPreExecute() {
              showDialog(4);
            }

            @Override
            protected void postExecute() {
              removeDialog(4);
            }

            @Override
            protected void postExecuteSuccess(Void result) {
              CurryManagers.pref.saveTwitterCredential(new TwitterAccessToken("", ""));
              CurryManagers.pref.setTwitterId(0L);
              close();
            }
          }.execute();
        })
        .setNegativeButton(getText(R.string.cancel), null)
        .setTitle(R.string.twitter_logout_action_item)
        .setMessage(R.string.twitter_logout_dialog_message).show();
    }
  }

  /**
   * Outcome of the follow action, which onPostExecute maps to one toast each.
   */
  private enum FollowResult {
    SUCCESS,
    ALREADY_FOLLOWING,
    FAILED;
  }

  /**
   * After confirmation, checks whether the user already follows the fixed account and calls
   * createFriendship only if not. An IllegalStateException or a TwitterException yields FAILED.
   */
  class FollowCurryItem extends ActionItem implements Runnable {
    private FollowCurryItem() {
    }

    @Override
    public void run() {
      CustomAlertDialogBuilder.create(getActivity())
        .setPositiveButton(getText(R.string.ok), (dialog, which) -> {
          new AsyncTask<Void, Void, FollowResult>() {
            @Override
            protected FollowResult doInBackground(Void... params) {
              try {
                Relationship friendship =
                  twitter.showFriendship(twitter.getId(), ID_OF_CURRY_TWITTER_ACCOUNT);
                if (!friendship.isSourceFollowingTarget()) {
                  twitter.createFriendship(ID_OF_CURRY_TWITTER_ACCOUNT);
                  return FollowResult.SUCCESS;
                } else {
                  return FollowResult.ALREADY_FOLLOWING;
                }
              } catch (IllegalStateException e) {
                logger.debug("IllegalStateException when following twitter: " + e.getMessage());
              } catch (TwitterException e) {
                logger.debug("TwitterException when following twitter: " + e.getMessage());
              }
              return FollowResult.FAILED;
            }

            @Override
            protected void onPreExecute() {
              showDialog(4);
            };

            @Override
            protected void onPostExecute(FollowResult result) {
              removeDialog(4);
              switch (result) {
              case SUCCESS:
                CurryUIs.showToast(getActivity(), R.string.follow_cubie_on_twitter_success);
                break;
              case ALREADY_FOLLOWING:
                CurryUIs
                  .showToast(getActivity(), R.string.already_following_cubie_on_twitter);
                break;
              case FAILED:
                CurryUIs.showToast(getActivity(), R.string.error_twitter);
                break;
              }
            };
          }.execute();
        })
        .setNegativeButton(getText(R.string.cancel), (dialog, which) -> {})
        .setMessage(R.string.follow_cubie_on_twitter).show();
    }
  }

  /**
   * Shared exit path: logs the message, shows the Twitter error toast and closes; it is used when
   * no credential is stored and when the initial load hits a TwitterException.
   */
  private void showErrorAndBackToConnectActivity(String errorMessage) {
    logger.debug(errorMessage);
    twitterErrorToast.show();
    close();
  }
}

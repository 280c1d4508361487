/*
 * Resolves a shared or scanned friend URL to an account and opens that account's timeline, or
 * shows a toast when nothing matches; the fragment closes in every outcome. onCreateView reads the
 * URL from the hosting SearchProfileUrlActivity. It tries the profile-URL format first and the
 * QR-code format second, then stamps searchStartTime and calls search. search runs the lookup on a
 * background RpcAsyncTask behind a progress dialog, and the result decides between starting
 * TimelineActivity and showing the empty-result toast. searchStartTime is state shared between the
 * two steps, because the task uses it to pad short lookups to MIN_SEARCH_TIME.
 */
package com.obtazo.curry.friend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.friend.model.Account;
import com.obtazo.curry.friend.model.QrCodeFriendUrl;
import com.obtazo.curry.model.account.AccountDto;
import com.obtazo.curry.timeline.TimelineActivity;
import com.obtazo.curry.util.CurryProfileUrl;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.RpcAsyncTask;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class SearchProfileUrlFragment extends BaseFragment {

    /**
     * Lower bound in milliseconds on how long the progress dialog stays up; a lookup that finishes
     * in 400 ms is held for another 1100 ms.
     */
    private static final int MIN_SEARCH_TIME = 1500; //(Mil sec)

    /**
     * Wall-clock time set just before search is called; delayReturn measures the elapsed time from
     * it.
     */
    private long searchStartTime;

    /**
     * Builds no view of its own and returns null; its only work is to start the lookup or close
     * right away.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (!((SearchProfileUrlActivity) getActivity()).hasFriendUrl()) {
            close();
        } else {
            String dataUrl = ((SearchProfileUrlActivity) getActivity()).getAddFriendUrl();
            CurryProfileUrl.Part profileUrl = CurryProfileUrl.parse(dataUrl);
            // A null parse means the text is not a profile URL, so the QR-code format is tried
            // next; the empty-result toast is shown only when both formats fail.
            if (profileUrl != null) {
                searchStartTime = System.currentTimeMillis();
                search(profileUrl.getUsername(), false);
            } else {
                QrCodeFriendUrl qrCodeFriendUrl = QrCodeFriendUrl.tryParse(dataUrl);
                if (qrCodeFriendUrl != null) {
                    searchStartTime = System.currentTimeMillis();
                    search(qrCodeFriendUrl.getUsername(), true);
                } else {
                    CurryUIs.showToast(getActivity(), R.string.empty_search_result);
                    close();
                }
            }
        }
        return null;
    }

    private void search(String input, boolean fromQrcode) {

        // A blank username skips the lookup entirely and closes with the same toast as a failed
        // match.
        if (StringUtils.isBlank(input)) {
            CurryUIs.showToast(getActivity(), R.string.empty_search_result);
            close();
            return;
        }

        // Lowercased with Locale.US so the comparison with the stored username does not depend on
        // the device locale's case rules.
        final String username = input.toLowerCase(Locale.US);

        new RpcAsyncTask<Void, Void, FindFriendResult>(getActivity()) {

            // keeps the progress dialog visible for at least MIN_SEARCH_TIME
            private void delayReturn() {
                long searchTime = System.currentTimeMillis() - searchStartTime;
                if (searchStartTime > 0 && searchTime < MIN_SEARCH_TIME) {
                    try {
                        Thread.sleep(MIN_SEARCH_TIME - searchTime);
                    } catch (InterruptedException e) {

                    }
                }
            }

            @Override
            protected FindFriendResult doInBackground(Void... params)
                    throws AsyncException {

                // The lookup order matters: own username first, then a local account whose friend
                // state is set and not NONE, then a server candidate. The first hit wins, and
                // every path calls delayReturn before returning.
                if (StringUtils.equals(username, CurryManagers.pref.getUsername())) { //search me. OMG you already know who you are
                    delayReturn();
                    return FindFriendResult.me();
                }

                Account matchFriend = CurryManagers.friendManager.findFriendByUsername(username);
                if (matchFriend != null && matchFriend.getFriendState() !=null
                        && matchFriend.getFriendState() != Account.FriendState.NONE) {
                    delayReturn();
                    return FindFriendResult.local(matchFriend);
                }

                AccountDto friend = CurryManagers.friendManager.findFriendCandidateByUsername(username);
                if (friend != null) {
                    delayReturn();
                    return FindFriendResult.server(friend);
                }
                delayReturn();
                // null tells postExecuteSuccess that nothing matched.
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
            protected void postExecuteSuccess(FindFriendResult result) {
                if (getActivity() == null) return;
                // A result whose resolveUid is null is treated the same as no result.
                if(result != null && result.resolveUid() !=null) {
                    AnalyticsServices.getInstance().enterTimeline(IAnalyticsService.EnterTimelineFrom.profile_url);
                    startActivity(TimelineActivity.createIntent(getActivity(), result.resolveUid(), IAnalyticsService.InviteFriendFrom.search_profile_url, fromQrcode));
                    close();
                } else {
                    CurryUIs.showToast(getActivity(), R.string.empty_search_result);
                    close();
                }
            }
        }.execute();
    }

}

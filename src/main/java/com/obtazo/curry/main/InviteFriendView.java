/*
 * Builds a list screen of ways to find or invite friends, each row an icon, a label and a click
 * action. onCreateView fills the fixed rows in display order and passes them to the adapter in one
 * call: pending requests, ID search, QR code, Facebook when the invite dialog can show, and
 * Twitter. It then starts a lookup of the profile URL and, when that resolves, adds one more row
 * per app matched for inviting with it. Clicks open other friend screens or share targets and
 * report the chosen source to analytics.
 */
package com.obtazo.curry.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.facebook.FacebookDaemon;
import com.obtazo.curry.friend.FriendListActivity;
import com.obtazo.curry.friend.FriendQrCodeActivity;
import com.obtazo.curry.friend.SearchCurrygaIdActivity;
import com.obtazo.curry.friend.twitter.LoginToTwitterActivity;
import com.obtazo.curry.friend.twitter.TwitterFriendListActivity;
import com.obtazo.curry.setting.InviteFriendAdapter;
import com.obtazo.curry.targetedintent.TargetedAction;
import com.obtazo.curry.targetedintent.TargetedIntentMatcher;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendView extends MainFragment {
    private InviteFriendAdapter inviteFriendAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainInviteView = inflater.inflate(R.layout.view_invite_friend, container, false);

        RecyclerView recyclerView = (RecyclerView) mainInviteView.findViewById(R.id.listView);
        inviteFriendAdapter = new InviteFriendAdapter();
        recyclerView.setAdapter(inviteFriendAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        List<InviteFriendAdapter.InviteData> datas = new ArrayList<>();
        datas.add(new InviteFriendAdapter.InviteData(getActivity().getResources().getDrawable(R.drawable.icon_my_pals), getString(R.string.pal_requests_title), v -> {
            startActivity(new FriendListActivity.CreateIntent(getActivity(), FriendListActivity.ListFriendState.PENDING));
        }));
        datas.add(new InviteFriendAdapter.InviteData(getActivity().getResources().getDrawable(R.drawable.icon_invite_friend_palid), getString(R.string.search_id_title), v -> {
            startActivity(new Intent(getActivity(), SearchCurrygaIdActivity.class));
        }));
        datas.add(new InviteFriendAdapter.InviteData(getActivity().getResources().getDrawable(R.drawable.icon_invite_friend_qrcode), getString(R.string.qr_code_search), v -> {
            startActivity(new Intent(getActivity(), FriendQrCodeActivity.class));
        }));

        // The Facebook row is offered only when the invite dialog is available while the list is
        // built, and the click repeats the check before showing the dialog.
        if (AppInviteDialog.canShow()) {
            datas.add(new InviteFriendAdapter.InviteData(getActivity().getResources().getDrawable(R.drawable.icon_invite_friend_facebook), getString(R.string.find_friends_on_facebook), v -> {
                AnalyticsServices.getInstance().inviteFriendFrom(IAnalyticsService.InviteFriendFrom.facebook.name());
                String appLinkUrl = FacebookDaemon.getAppInviteLink();
                String previewImageUrl = "https://static.example/facebook/fb_app_invite_image.jpg";

                if (AppInviteDialog.canShow()) {
                    AppInviteContent content = new AppInviteContent.Builder()
                            .setApplinkUrl(appLinkUrl)
                            .setPreviewImageUrl(previewImageUrl)
                            .build();
                    AppInviteDialog.show(this, content);
                }
            }));
        }

        // Twitter is added last among the fixed rows, so it follows Facebook whenever that row is
        // present.
        addTwitterInvite(datas);


        inviteFriendAdapter.addAllInviteDatas(datas);

        // Runs after the fixed rows are handed to the adapter, so the app rows arrive in a second,
        // later batch.
        tryListInviteFriendByActiveApp();

        return mainInviteView;
    }

    /**
     * Wraps the profile URL lookup with addToSession and, once it yields a URL, asks
     * TargetedIntentMatcher for the invite actions given that URL.
     */
    private void tryListInviteFriendByActiveApp() {
        this.<String>addToSession(CurryManagers.accountDaemon.findProfileUrl()).consume(profileUrl -> {
            List<TargetedAction> inviteFriendActivities = TargetedIntentMatcher.getInviteFriendActivities(getActivity(), profileUrl);
            List<InviteFriendAdapter.InviteData> datas = new ArrayList<>();
            for (int i = 0; i < inviteFriendActivities.size(); i++) {
                TargetedAction action = inviteFriendActivities.get(i);
                // Each row's label fills the app name into the invite_friends_using format, and
                // its click launches that action before logging the app name as the invite source.
                datas.add(new InviteFriendAdapter.InviteData(action.getAppIcon(), String.format(getActivity().getString(R.string.invite_friends_using), action.getAppName()), v -> {
                    action.startActivity(getActivity());
                    AnalyticsServices.getInstance().inviteFriendFrom(action.getAppName());
                }));
            }

            inviteFriendAdapter.addAllInviteDatas(datas);
        });
    }

    private void addTwitterInvite(List<InviteFriendAdapter.InviteData> datas) {
        datas.add(new InviteFriendAdapter.InviteData(getActivity().getResources().getDrawable(R.drawable.icon_invite_friend_twitter), getString(R.string.find_friends_on_twitter), v -> {
            AnalyticsServices.getInstance().inviteFriendFrom(IAnalyticsService.InviteFriendFrom.twitter.name());

            // A stored Twitter credential goes straight to the friend list; without one the user
            // is sent to log in first and the start of the connection is reported.
            if (CurryManagers.pref.getTwitterCredential() != null) {
                startActivity(new Intent(getActivity(), TwitterFriendListActivity.class));
            } else {
                AnalyticsServices.getInstance().beginConnectToTwitter();
                startActivity(new Intent(getActivity(), LoginToTwitterActivity.class));
            }
        }));
    }
}

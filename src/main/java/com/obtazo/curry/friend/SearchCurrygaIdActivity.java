/*
 * A logged-in screen for looking up another user by their curryga id. onLoggedInCreate finds the
 * views and wires search to both the keyboard's search action and a button. Each logged-in resume
 * shows either the user's own id or a button that opens CurrygaIdActivity to create one. search
 * sends the lower-cased input to the friend daemon, and goToProfilePage either opens that user's
 * timeline or shows an empty-result toast.
 */
package com.obtazo.curry.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.setting.CurrygaIdActivity;
import com.obtazo.curry.timeline.TimelineActivity;
import com.obtazo.curry.util.CurryUIs;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class SearchCurrygaIdActivity extends BaseActivity {

    private Button createCurrygaIdBtn;

    private EditText searchCurrygaIdEditText;

    private TextView myCurrygaIdTextView;

    /**
     * Runs on each resume, so returning after creating an id elsewhere swaps the create button for
     * the id.
     */
    @Override
    protected void onLoggedInResume() {
        initCurrygaIdView();
    }

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
        setTitle(getString(R.string.search_id_title));
        setContentView(R.layout.fragment_search_curryga_id);
        myCurrygaIdTextView = (TextView) this.findViewById(R.id.myCurrygaId);
        createCurrygaIdBtn = (Button) findViewById(R.id.goToCurrygaBtn);
        searchCurrygaIdEditText = (EditText) this.findViewById(R.id.searchCurrygaIdEditText);
        // Returning true only for the search action consumes it. Other editor actions return false
        // and keep their default handling.
        searchCurrygaIdEditText.setOnEditorActionListener((view, actionId, event) -> {
            boolean ret = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                ret = true;
            }
            return ret;
        });

        Button searchFriendBtn = (Button) findViewById(R.id.searchFriendBtn);
        searchFriendBtn.setOnClickListener(v -> search());
    }

    private void initCurrygaIdView() {
        // Both views are hidden first, then exactly one is shown according to whether an id is
        // stored.
        myCurrygaIdTextView.setVisibility(View.GONE);
        createCurrygaIdBtn.setVisibility(View.GONE);
        String currygaId = CurryManagers.pref.getCurrygaId();
        if (StringUtils.isBlank(currygaId)) {
            createCurrygaIdBtn.setVisibility(View.VISIBLE);
            createCurrygaIdBtn.setOnClickListener(v -> startActivity(new Intent(this, CurrygaIdActivity.class)));
        } else {
            myCurrygaIdTextView.setVisibility(View.VISIBLE);
            myCurrygaIdTextView.setText(currygaId);
        }
    }

    private void search() {
        CurryUIs.hideKeyboard(searchCurrygaIdEditText.getContext(), searchCurrygaIdEditText.getWindowToken());
        // Locale.US keeps the lower-casing independent of the device language. Blank input sends
        // no request.
        String input = searchCurrygaIdEditText.getText().toString().toLowerCase(Locale.US);
        if (!StringUtils.isBlank(input)) {
            CurryManagers.friendDaemon.findFriendCandidateByCurrygaId(input)
                    .consume(result -> goToProfilePage(result));
        }
    }

    /**
     * A null uid means no match and shows a toast. Otherwise it logs the timeline entry for
     * analytics and opens the timeline for that uid.
     */
    final void goToProfilePage(FindFriendResult result) {
        String uid = result.resolveUid();

        if (uid == null) {
            CurryUIs.showToast(this, R.string.empty_search_result);
        } else {
            AnalyticsServices.getInstance().enterTimeline(IAnalyticsService.EnterTimelineFrom.search_curryga_id);
            startActivity(TimelineActivity.createIntent(this, uid, IAnalyticsService.InviteFriendFrom.search_username));
        }
    }
}

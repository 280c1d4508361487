/*
 * Runs the dialog for joining a forum board, built on the base fragment's views. If preferences
 * say this is the user's first join, an explanation layout is shown first, and its "next step"
 * button switches to the nickname form. Otherwise the form appears at once. The form is prefilled
 * with the last alias and icon URL from preferences. Submitting calls forumDaemon.joinBoard and
 * keeps progress dialog 4 open until the future completes. Success logs analytics and finishes the
 * activity with RESULT_OK, and IO or limit errors show a toast.
 */
package com.obtazo.curry.forum;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.model.JoinBoardExceedLimitException;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.future.IFuture;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class ActionBoardJoinFragment extends ActionBoardBaseFragment {
    /**
     * Set only by showExplanation and stays null otherwise, so showJoin uses it to tell whether it
     * is leaving the explanation screen.
     */
    private View firstTimeView;

    @Override
    protected void initView(FrameLayout rootLayout, LayoutInflater inflater) {
        super.initView(rootLayout, inflater);

        if (CurryManagers.pref.isFirstTimeJoinBoard()) {
            showExplanation(rootLayout, inflater);
        } else {
            showJoin();
        }
    }

    private void initJoin() {
        setDialogTitle(R.string.create_guild_nickname);
        // Kept in the shared field so the submit check and joinBoard can reuse the earlier icon
        // when no new iconUri has been picked.
        lastAliasIconUrl = CurryManagers.pref.findLastAliasIconUrl();
        if (lastAliasIconUrl != null) {
            aliasIconImageView.setImageUrl(lastAliasIconUrl, CurryManagers.imageLoader);
            // A remembered icon already fills the image, so the picker button is hidden.
            selectAliasIconBtn.setVisibility(View.GONE);
        }

        String lastAlias = CurryManagers.pref.findLastAlias();
        if (lastAlias != null){
            editText.setText(lastAlias);
        }

        setPositiveButton(R.string.submit_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input of only spaces counts as empty and triggers the nickname
                // error.
                String nickname = StringUtils.trimToEmpty(editText.getText().toString());
                if (nickname.isEmpty()) {
                    textInputLayout.setError(getString(R.string.require_nickname));
                } else {
                    textInputLayout.setError(null);
                    // An icon is required, either one newly picked or the remembered URL.
                    if (iconUri == null && lastAliasIconUrl == null) {
                        CurryUIs.showToast(getContext(), R.string.profile_icon_necessary);
                    } else {
                        // Dialog id 4 must match the removeDialog in whenComplete, which closes it
                        // on success and on error alike.
                        showDialog(4);
                        IFuture<Void> future = CurryManagers.forumDaemon.joinBoard(forumBoardDto, nickname, iconUri, lastAliasIconUrl);
                        addToSession(future).consume(some -> {
                            AnalyticsServices.getInstance().favoriteBoardFrom(ActionBoardActivity.CreateIntent.getJoinFrom(getArguments()), forumBoardDto.getTitle(), forumBoardDto.getBoardCategoryDto());
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }).consumeError(IOException.class, e -> {
                            CurryUIs.showToast(ActionBoardJoinFragment.this.getActivity(), R.string.update_alias_exception);
                        }).consumeError(JoinBoardExceedLimitException.class, e -> {
                            CurryUIs.showToastFromI18nKey(getActivity(), e.getI18nKey(), e.getI18nValues());
                        }).whenComplete(() -> removeDialog(4));
                    }
                }
            }
        });
    }

    private void showJoin() {
        // On a direct join the view was never inflated, so only the explanation path needs hiding
        // it and restoring the negative button.
        if (firstTimeView != null) {
            firstTimeView.setVisibility(View.GONE);
            setNegativeVisibility(View.VISIBLE);
        }
        contentView.setVisibility(View.VISIBLE);
        initJoin();
    }

    private void showExplanation(FrameLayout rootLayout, LayoutInflater inflater) {
        // Inflated without a parent and then added by hand to the root layout.
        firstTimeView = inflater.inflate(R.layout.fragment_first_join, null, false);
        rootLayout.addView(firstTimeView);

        contentView.setVisibility(View.GONE);
        setDialogTitle(R.string.join_guild_info_title);
        // initJoin, reached through showJoin, sets the positive button again to the submit action.
        setPositiveButton(R.string.next_step, v -> showJoin());
        setNegativeVisibility(View.GONE);
    }
}

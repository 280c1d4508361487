/*
 * Runs the dialog for changing the user's alias on a board. The nickname field and icon image load
 * asynchronously through view models keyed by the user id and board id. On submit, a trimmed
 * non-empty nickname is sent with iconUri to forumDaemon.updateAliasInGuild. Dialog 4 stays open
 * until that completes, then success finishes the activity with RESULT_OK and errors show toasts.
 */
package com.obtazo.curry.forum;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.forum.view.AccountAliasImageVm;
import com.obtazo.curry.model.JoinBoardExceedLimitException;
import com.obtazo.curry.model.forum.AccountAliasKey;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.widget.AccountAliasNicknameViewVm;
import com.obtazo.future.IFuture;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class ActionBoardUpdateFragment extends ActionBoardBaseFragment {

    @Override
    protected void initView(FrameLayout rootLayout, LayoutInflater inflater) {
        super.initView(rootLayout, inflater);

        setDialogTitle(R.string.timeline_update_alias);

        // The picker button is hidden, so the icon shows the current alias image as it is bound
        // below.
        selectAliasIconBtn.setVisibility(View.GONE);
        AccountAliasKey aliasKey = new AccountAliasKey(CurryManagers.pref.getUid(), forumBoardDto.getId());
        new AccountAliasNicknameViewVm(editText).bindAsync(aliasKey);
        new AccountAliasImageVm(aliasIconImageView, false).bindOriginalAsync(aliasKey, false);

        setPositiveButton(R.string.update, v -> {
            String nickname = StringUtils.trimToEmpty(editText.getText().toString());
            // An empty nickname does nothing, and no error is set on the input layout, unlike the
            // join dialog.
            if (!nickname.isEmpty()) {
                showDialog(4);
                // There is no icon check here, so iconUri is passed as it stands.
                IFuture<Void> future = CurryManagers.forumDaemon.updateAliasInGuild(forumBoardDto, nickname, iconUri);
                addToSession(future).consume(some -> {
                    AnalyticsServices.getInstance().updateProfile(ActionBoardActivity.CreateIntent.getUpdateFrom(getArguments()));
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }).consumeError(IOException.class, e -> {
                    CurryUIs.showToast(ActionBoardUpdateFragment.this.getActivity(), R.string.update_alias_exception);
                }).consumeError(JoinBoardExceedLimitException.class, e -> {
                    CurryUIs.showToastFromI18nKey(getActivity(), e.getI18nKey(), e.getI18nValues());
                }).whenComplete(() -> removeDialog(4));
            }
        });
    }
}

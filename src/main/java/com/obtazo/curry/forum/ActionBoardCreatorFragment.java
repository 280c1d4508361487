/*
 * Edits the board creator's alias. It prefills the nickname and icon from preferences, hides
 * cancel, and submits through forumDaemon.updateCreatorAliasInGuild. On success it finishes with
 * RESULT_OK.
 */
package com.obtazo.curry.forum;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.model.JoinBoardExceedLimitException;
import com.obtazo.curry.util.CurryUIs;

import java.io.IOException;

public class ActionBoardCreatorFragment extends ActionBoardBaseFragment {
  
  @Override
  protected void initView(FrameLayout rootLayout, LayoutInflater inflater) {
    super.initView(rootLayout, inflater);
    
    setDialogTitle(R.string.create_guild_nickname);
    
    // A saved icon URL lets submit succeed without a new pick.
    lastAliasIconUrl = CurryManagers.pref.findLastAliasIconUrl();
    
    if (lastAliasIconUrl != null) {
      aliasIconImageView.setImageUrl(lastAliasIconUrl, CurryManagers.imageLoader);
      selectAliasIconBtn.setVisibility(View.GONE);
    }
    
    String lastAlias = CurryManagers.pref.findLastAlias();
    if(lastAlias!=null){
      editText.setText(lastAlias);
    }
    
    setNegativeVisibility(View.GONE);

    setPositiveButton(R.string.submit_btn, v -> {
      // An icon is required: either a newly cropped file or the saved URL.
      if(iconUri==null && lastAliasIconUrl == null) {
        CurryUIs.showToast(this.getContext(), R.string.profile_icon_necessary);
      }
      else {
        // 4 is the loading dialog id
        showDialog(4);
        // Both the new file and the saved URL are passed, so the daemon can use whichever is
        // present. whenComplete removes the loading dialog on success and on either error.
        addToSession(CurryManagers.forumDaemon.updateCreatorAliasInGuild(forumBoardDto, editText.getText().toString(), iconUri, lastAliasIconUrl))
          .consume((input) -> {
            // RESULT_OK is what makes the update future resolve to true.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
          })
          .consumeError(IOException.class, (e) -> {
            CurryUIs.showToast(getActivity(), R.string.update_alias_exception);
          })
          .consumeError(JoinBoardExceedLimitException.class, (e) -> {
            // The limit error carries its own i18n key and values, so the toast text comes from
            // the exception, not a fixed string.
            CurryUIs.showToastFromI18nKey(getActivity(), e.getI18nKey(), e.getI18nValues());
          })
          .whenComplete(() -> {
            removeDialog(4);
          });
      }
    });
  }

  @Override
  public boolean backPressed() {
    return true;
  }
}

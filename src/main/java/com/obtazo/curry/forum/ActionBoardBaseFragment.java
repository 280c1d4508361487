/*
 * Builds the dialog body shared by the board action fragments. It reads the board and action type
 * from the arguments, then inflates a nickname field and an alias icon picker and wires their
 * behaviour. Subclasses call super.initView first, then add their title and positive button, using
 * editText, iconUri and lastAliasIconUrl. Choosing an icon runs a crop flow and keeps the
 * resulting file in iconUri.
 */
package com.obtazo.curry.forum;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.util.TrimWhiteSpaceTextWatcher;
import com.obtazo.curry.util.crop.CropImageActivity;
import com.obtazo.volley.toolbox.NetworkImageView;

import java.io.File;

public abstract class ActionBoardBaseFragment extends CustomDialogFragment {
  
  /**
   * These fields stay null until initView runs.
   */
  protected ForumBoardDto forumBoardDto;
  protected ActionBoardActivity.JoinType joinType;
  
  protected View contentView;
  protected EditText editText;
  protected ImageView selectAliasIconBtn;
  protected NetworkImageView aliasIconImageView;
  /**
   * Null until the user picks and crops an icon. Subclasses treat a null here together with a null
   * lastAliasIconUrl as "no icon".
   */
  protected Uri iconUri;
  protected String lastAliasIconUrl;
  protected TextInputLayout textInputLayout;
  
  @Override
  protected void initView(FrameLayout rootLayout, LayoutInflater inflater) {
    // The arguments are the activity's intent extras, so these reads mirror what CreateIntent
    // wrote.
    forumBoardDto = ActionBoardActivity.CreateIntent.resolveBoardDto(getArguments());
    joinType = ActionBoardActivity.CreateIntent.getJoinActionType(getArguments());
    
    contentView = inflater.inflate(R.layout.fragment_base_action, rootLayout, false);
    rootLayout.addView(contentView);
    textInputLayout = (TextInputLayout) contentView.findViewById(R.id.guildNicknameInputLayout);
    
    selectAliasIconBtn = (ImageView) contentView.findViewById(R.id.selectAliasIconBtn);
    aliasIconImageView = ((NetworkImageView) contentView.findViewById(R.id.aliasIconImageView));
    editText = (EditText) contentView.findViewById(R.id.guildNicknameEditText);
    
    final String remind = ActionBoardActivity.CreateIntent.getRemind(getArguments());
    // Remind text is optional and is only shown when the launcher supplied one.
    if (remind != null) {
      setRemindText(remind);
    }

    editText.addTextChangedListener(new TrimWhiteSpaceTextWatcher(editText) );
    
    editText.addTextChangedListener(new TextWatcher() {
      
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        
      }
      
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      
      @Override
      public void afterTextChanged(Editable s) {
        // The positive button is enabled only while the field is non-empty; deleting the last
        // character disables it. Text set later by a subclass, such as a saved alias, also passes
        // through here, because this watcher is registered first.
        if(s.toString().isEmpty()){
          setPositiveEnable(false);
        }else{
          setPositiveEnable(true);
        }
      }
      
    });
    
    textInputLayout.setHintAnimationEnabled(false);
    
    // This default icon stays visible until a URL is set, either a saved one or a cropped file.
    aliasIconImageView.setDefaultImageResId(R.drawable.default_account_icon, ImageView.ScaleType.FIT_CENTER, CurryManagers.imageLoader);
    
    final View selectAliasIconView = contentView.findViewById(R.id.selectAliasIconView);
    selectAliasIconView.setOnClickListener(v -> {
      // The crop output is fixed at 250 by 250 JPEG. A cancelled crop leaves the current icon and
      // iconUri unchanged.
      new CropImageActivity.Builder()
          .withOutput(250, 250)
          .withFormat(Bitmap.CompressFormat.JPEG)
          .build(getBaseFragmentActivity())
          .consume((result) -> {
            if (!result.isCanceled()) {
              onIconSelected(result.getOutputFile());
            }
          });
    });
    
    // Finishing without setResult leaves the result not OK, so start yields CANCEL and update
    // yields false.
    setNegativeButton(R.string.cancel, v -> {
      getActivity().finish();
    });
  }
  
  private void onIconSelected(final File file) {
    // Stops any load still in flight, such as the saved alias icon, so it cannot replace the newly
    // picked image.
    aliasIconImageView.cancelLoading();
    iconUri = Uri.fromFile(file);
    aliasIconImageView.setImageUrl(iconUri.toString(), CurryManagers.imageLoader);
    // Once an icon is shown, the overlay button is hidden, matching what the creator fragment does
    // for a saved icon.
    selectAliasIconBtn.setVisibility(View.GONE);

  }
}

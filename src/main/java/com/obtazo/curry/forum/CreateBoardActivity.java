/*
 * Collects a new board's name and icon, then hands off to a description step and returns the
 * created board to the caller. start puts the category into the launch intent. Its future yields
 * the board under "forumBoardDto" on RESULT_OK and null otherwise. A cropped icon sets iconUri;
 * together with a non-empty name, it gates the next step. When the description screen reports
 * RESULT_OK, the board is passed back and this screen finishes.
 */
package com.obtazo.curry.forum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.lifecycle.ActivityFutureResult;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.model.forum.BoardCategoryDto;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.util.crop.CropImageActivity;
import com.obtazo.future.IFuture;
import com.obtazo.volley.toolbox.NetworkImageView;

import java.io.File;
import java.io.Serializable;

public class CreateBoardActivity extends BaseActivity {

  private EditText guildNameEditView;
  private TextInputLayout inputLayout;
  private Button nextBtn;
  private View selectGuildIconLayout;
  private View cameraImageView;
  private NetworkImageView guildIconNetworkImageView;
  private View noIconWarning;
  private Uri iconUri;
  private BoardCategoryDto boardCategoryDto;
  private ScrollView scrollView;

  /**
   * The converter never reads data on a non-OK result, so a cancel resolves to null rather than
   * failing on a missing extra.
   */
  public static IFuture<ForumBoardDto> start(IManagedActivity managedActivity, BoardCategoryDto boardCategoryDto) {
    Intent i = new Intent(managedActivity.asActivity(), CreateBoardActivity.class);
    i.putExtra("BOARD_CATEGORY_DTO", boardCategoryDto);
    return new ActivityFutureResult.Builder<ForumBoardDto>()
        .withManagedActivity(managedActivity)
        .withConverter((resultCode, data) -> resultCode == Activity.RESULT_OK ? toForumBoardDto(data) : null)
        .build(i);

  }

  /**
   * The key must match the one written in checkThenCreateBoard.
   */
  private static ForumBoardDto toForumBoardDto(Intent data) {
    return ((ForumBoardDto)data.getSerializableExtra("forumBoardDto"));
  }

  @Override
  protected void onLoggedInCreate(Bundle savedInstanceState)  {
    setContentView(R.layout.activity_create_board);
    // The category is read once and reused for both analytics and the description step.
    boardCategoryDto = (BoardCategoryDto)getIntent().getSerializableExtra("BOARD_CATEGORY_DTO");
    AnalyticsServices.getInstance().enterCreateForumBoard(boardCategoryDto);

    scrollView = (ScrollView) findViewById(R.id.scrollView);
    scrollView.setEnabled(false);
    selectGuildIconLayout = findViewById(R.id.selectGuildIconLayout);
    noIconWarning = findViewById(R.id.noIconWarning);
    cameraImageView = findViewById(R.id.cameraIconBtn);
    guildIconNetworkImageView = (NetworkImageView) findViewById(R.id.guildIconImageView);

    guildIconNetworkImageView.setDefaultImageResId(R.drawable.default_board_icon, ImageView.ScaleType.FIT_CENTER, CurryManagers.imageLoader);
    // A null URL makes the view show the default board icon configured above until an icon is
    // chosen.
    guildIconNetworkImageView.setImageUrl(null, CurryManagers.imageLoader);

    guildNameEditView = (EditText) findViewById(R.id.guildNameEditText);
    inputLayout = (TextInputLayout)findViewById(R.id.guildNameInputLayout);

    nextBtn = (Button) findViewById(R.id.nextBtn);
    // Crops to a 512x512 JPEG; a cancelled crop leaves the current icon and iconUri unchanged.
    selectGuildIconLayout.setOnClickListener((v) -> new CropImageActivity.Builder()
        .withOutput(512, 512)
        .withFormat(Bitmap.CompressFormat.JPEG)
        .build(this)
        .consume(result -> {
          if (!result.isCanceled()) {
            onIconSelected(result.getOutputFile());
          }
        }));

    nextBtn.setOnClickListener((v) -> checkThenCreateBoard());

    setDetectKeyboardShowListener();
  }

  /**
   * If the description step returns anything other than RESULT_OK, this screen stays open with its
   * input, so the user can edit and try again.
   */
  private void checkThenCreateBoard() {
    if (!hasEmptyData()) {
      CreateBoardDescriptionActivity.start(this, guildNameEditView.getText().toString(), boardCategoryDto, iconUri)
          .consume(pair -> {
            if (pair.first == Activity.RESULT_OK) {
              Intent data = new Intent();
              // The cast picks the Serializable overload of putExtra, which matches
              // getSerializableExtra in toForumBoardDto.
              data.putExtra("forumBoardDto", (Serializable) pair.second);
              setResult(RESULT_OK, data);
              finish();
            }
          });
    }
  }

  // Scrolls to the bottom whenever the root view is shorter than the window, e.g. when the soft keyboard shows.
  public void setDetectKeyboardShowListener() {
   final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
    activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      // Starting at MAX_VALUE makes the first layout set the baseline. Example: a first diff of
      // 120 sets min to 120 with no scroll; the keyboard raises it to 900, which scrolls; when the
      // keyboard hides, 120 is not above 120, so nothing happens.
      private int minHeightDiff = Integer.MAX_VALUE;

      public void onGlobalLayout() {
        // The root view height minus the content height is the space taken outside the content,
        // such as system bars and the soft keyboard.
        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
        // The smallest difference seen so far is taken as the bars' own height; only a difference
        // beyond it, e.g. from the soft keyboard, triggers a scroll.
        minHeightDiff = Math.min(minHeightDiff, heightDiff);
        if (heightDiff > minHeightDiff) {
          scrollView.fullScroll(View.FOCUS_DOWN);
        }
      }
    });
  }

  @Override
  protected int getTitleResId() {
    return R.string.create_guild_title;
  }

  /**
   * Both checks always run, so both warnings can show at once; the method returns true if either
   * is missing. INVISIBLE keeps the warning's layout space, so the form does not shift.
   */
  private boolean hasEmptyData() {
    boolean isEmpty = false;
    if (iconUri == null) {
      isEmpty = true;
      noIconWarning.setVisibility(View.VISIBLE);
    } else {
      noIconWarning.setVisibility(View.INVISIBLE);
    }

    if (TextUtils.isEmpty(guildNameEditView.getText())) {
      isEmpty = true;
      inputLayout.setError(getString(R.string.create_guild_name_warring_empty));
    } else {
      inputLayout.setError(null);
    }
    return isEmpty;
  }

  /**
   * Loads the local file URI through the shared image loader, then hides the camera hint because
   * an icon now exists.
   */
  private void onIconSelected(File file) {
    iconUri = Uri.fromFile(file);
    guildIconNetworkImageView.setImageUrl(iconUri.toString(), CurryManagers.imageLoader);
    cameraImageView.setVisibility(View.GONE);
  }

}

/*
 * Screen that creates a chat group attached to a forum board. It reads the board from its
 * launching intent, lets the user crop a 512 by 512 JPEG icon and type a name, and on the next
 * button checks both before asking the chat group daemon to create the group with the private
 * checkbox state. The new group goes back to the caller as the "chatGroupDto" extra with
 * RESULT_OK, and the screen finishes. A layout listener scrolls the form to the bottom whenever
 * the content gets shorter, as when the keyboard opens.
 */
package com.obtazo.curry.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.model.group.ChatGroupDto;
import com.obtazo.curry.util.crop.CropImageActivity;
import com.obtazo.volley.toolbox.NetworkImageView;

import java.io.File;

public class CreateChatRoomActivity extends BaseActivity {

    private ForumBoardDto forumBoardDto;

    private ScrollView scrollView;


    private View selectGuildIconLayout;
    private NetworkImageView guildIconNetworkImageView;
    private View cameraImageView;

    private View noIconWarning;

    private AppCompatCheckBox privateCheckBox;

    private EditText guildNameEditView;

    private TextInputLayout inputLayout;
    private Button nextBtn;
    /**
     * Null until an icon has been cropped; hasEmptyData blocks creation while it is null, and it
     * is sent as the group's icon.
     */
    private File iconFile;

    /**
     * Builds and reads the launching intent, and both sides use the same "FORUM_BOARD_DTO" key.
     */
    public static class CreateIntent {
        public static Intent of(Context context, ForumBoardDto forumBoardDto) {
            final Intent intent = new Intent(context, CreateChatRoomActivity.class);
            intent.putExtra("FORUM_BOARD_DTO", forumBoardDto);
            return intent;
        }

        public static ForumBoardDto getForumBoardDto(Bundle bundle) {
            return (ForumBoardDto) bundle.getSerializable("FORUM_BOARD_DTO");
        }
    }

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_create_chat_room);

        // The board must have been put there by CreateIntent.of, because it is dereferenced right
        // below for analytics.
        forumBoardDto = CreateIntent.getForumBoardDto(getIntent().getExtras());

        AnalyticsServices.getInstance().enterCreateChatRoom(forumBoardDto.getTitle(), forumBoardDto.getBoardCategoryDto().getBoardCategoryId());

        scrollView = (ScrollView)findViewById(R.id.scrollView);
        scrollView.setEnabled(false);

        selectGuildIconLayout = findViewById(R.id.selectGuildIconLayout);

        noIconWarning = findViewById(R.id.noIconWarning);

        cameraImageView = findViewById(R.id.cameraIconBtn);

        privateCheckBox = (AppCompatCheckBox)findViewById(R.id.privateCheckBox);

        guildIconNetworkImageView = (NetworkImageView)findViewById(R.id.guildIconImageView);
        privateCheckBox.setVisibility(View.VISIBLE);
        guildIconNetworkImageView.setDefaultImageResId(R.drawable.default_chat_group_icon, ImageView.ScaleType.FIT_CENTER, CurryManagers.imageLoader);
        // Starting with no URL leaves the default icon set above in place until onIconSelected
        // supplies a file URI.
        guildIconNetworkImageView.setImageUrl(null, CurryManagers.imageLoader);

        guildNameEditView = (EditText)findViewById(R.id.guildNameEditText);

        inputLayout = (TextInputLayout)findViewById(R.id.guildNameInputLayout);

        nextBtn = (Button)findViewById(R.id.nextBtn);


        selectGuildIconLayout.setOnClickListener(view -> {
            // Cropping is fixed at 512 by 512 JPEG; a cancelled crop leaves any earlier icon
            // unchanged.
            new CropImageActivity.Builder().withOutput(512, 512).withFormat(Bitmap.CompressFormat.JPEG).build(this).consume(result -> {
                if (!result.isCanceled()) {
                    onIconSelected(result.getOutputFile());
                }
            });
        });



        nextBtn.setOnClickListener(view -> {
            checkThenCreateChatGroup();
        });

        setDetectKeyboardShowListener();

    }

    private void checkThenCreateChatGroup() {
        // When validation fails nothing is sent, and the warnings set by hasEmptyData stay on
        // screen.
        if (!hasEmptyData()) {
            String chatGroupTitle = guildNameEditView.getText().toString();
            // Dialog 4 stays up while the request runs, and whenComplete removes it once the
            // future completes.
            showDialog(4);
            CurryManagers.chatGroupDaemon.createForumBoardChatGroup
                    (chatGroupTitle, forumBoardDto, privateCheckBox.isChecked(), iconFile)
                    .consume(chatGroupDto -> {

                        final Intent data = new Intent();
                        data.putExtra("chatGroupDto", chatGroupDto);
                        // The caller reads the created group from the "chatGroupDto" extra.
                        setResult(Activity.RESULT_OK, data);
                        finish();

                    })
                    .whenComplete(() -> removeDialog(4));
        }
    }

    /**
     * Runs on every layout pass and is never removed. Whenever the content view is shorter than
     * its full height at the current width, as when the soft keyboard is shown, the screen
     * scrolls to the bottom.
     */
    public void setDetectKeyboardShowListener() {
        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        // width and full height of the content view seen without the keyboard
        final int[] fullSize = new int[2];
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int width = activityRootView.getWidth();
            int height = activityRootView.getHeight();
            // For example, at width 1080 the first pass records height 1700, because the array
            // starts at zero. A later pass at width 1080 and height 900 is shorter, so it scrolls.
            // A rotation changes the width, so the new size is recorded instead of scrolling.
            if (width != fullSize[0] || height >= fullSize[1]) {
                fullSize[0] = width;
                fullSize[1] = height;
            } else {
                // keyboard is open when the content is shorter than its full height
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    @Override
    protected int getTitleResId() {
        return R.string.create_chat_group_menu;
    }



    /**
     * Checks both fields without stopping at the first failure, so each warning is set or cleared
     * on every attempt, and returns true if either is missing. INVISIBLE keeps the warning's space
     * in the layout.
     */
    private boolean hasEmptyData() {
        boolean hasError = false;
        if (iconFile == null) {
            noIconWarning.setVisibility(View.VISIBLE);
            hasError = true;
        } else {
            noIconWarning.setVisibility(View.INVISIBLE);
        }

        if (TextUtils.isEmpty(guildNameEditView.getText())) {
            inputLayout.setError(getString(R.string.create_guild_name_warring_empty));
            hasError = true;
        } else {
            inputLayout.setError(null);
        }

        return hasError;
    }


    /**
     * Stores the cropped file, previews it through the image loader as a file URI and hides the
     * camera overlay.
     */
    private void onIconSelected(File file) {
        this.iconFile = file;
        final Uri uri = Uri.fromFile(iconFile);
        guildIconNetworkImageView.setImageUrl(uri.toString(), CurryManagers.imageLoader);
        cameraImageView.setVisibility(View.GONE);
    }
}

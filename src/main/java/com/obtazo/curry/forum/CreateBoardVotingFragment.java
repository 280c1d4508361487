/*
 * Form for proposing a new board, with title, description, category and a cropped icon. Tapping
 * the icon area starts the crop activity, which writes to a fixed temp file. onActivityResult then
 * records that file's URI and shows it. The create menu item checks the fields in order and shows
 * a toast for the first one that fails; when all pass, it asks forumDaemon to create the vote. On
 * success the activity finishes with the resulting BoardVotingDto; a DomainException is shown as a
 * localized toast instead.
 */
package com.obtazo.curry.forum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.chat.EmojiUtil;
import com.obtazo.curry.forum.widget.CreateBoardVotingToolBar;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.model.forum.BoardCategoryDto;
import com.obtazo.curry.model.forum.BoardCategoryFullDto;
import com.obtazo.curry.model.forum.vote.BoardVotingDto;
import com.obtazo.curry.util.Contexts;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.crop.CropImageActivity;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class CreateBoardVotingFragment extends BaseFragment {

    /**
     * Request code that links the crop launch in onCreateView to its result in onActivityResult.
     */
    private static final int SELECT_ICON = 0;

    private CreateBoardVotingToolBar toolBar;

    private EditText boardTitleEditText;

    private EditText boardDescriptionEditText;

    private Spinner boardCategorySpinner;

    private ImageView boardIconImageView;

    private View selectBoardIconBtn;

    /**
     * Stays null until a crop succeeds, and the create action refuses to submit while it is null.
     */
    private Uri iconUri;

    /**
     * Every crop reuses the same file name, so a new icon overwrites the previous one on disk.
     */
    private File getTempBoardIcon() {
        return CurryManagers.curryFileService.getTempFile("temp_board_icon.jpg");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed crop returns early, so any icon chosen earlier and its iconUri
        // stay as they were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case SELECT_ICON:
                // the cropped icon was written to the temp file
                File tempBoardIcon = getTempBoardIcon();
                iconUri = Uri.fromFile(tempBoardIcon);
                // The URI is the same file path every time, and ImageView skips reloading a URI
                // equal to its current one. Clearing it first forces the newly cropped image to be
                // decoded.
                boardIconImageView.setImageURI(null);
                boardIconImageView.setImageURI(iconUri);
                selectBoardIconBtn.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_create_board_voting, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        switch (item.getItemId()) {
            case R.id.createBoardVoting:
                String boardTitle = boardTitleEditText.getText().toString();
                String boardDescription = boardDescriptionEditText.getText().toString();
                int categoryIndex = boardCategorySpinner.getSelectedItemPosition();
                if (StringUtils.isBlank(boardTitle)) {
                    CurryUIs.showToast(getActivity(), R.string.forum_board_title_is_blank);
                } else if (StringUtils.isBlank(boardDescription)) {
                    CurryUIs.showToast(getActivity(), R.string.forum_board_description_is_blank);
                } else if (boardDescriptionEditText.getLineCount() > 50) {
                    CurryUIs.showToast(getActivity(), getString(R.string.board_description_exceed_max_line_count, Integer.valueOf(50)));
                } else if (categoryIndex == 0) {
                    CurryUIs.showToast(getActivity(), R.string.forum_board_category_is_blank);
                } else if (iconUri == null) {
                    CurryUIs.showToast(getActivity(), getString(R.string.forum_board_icon_is_blank));
                } else {
                    // The dialog opened here is removed in whenComplete with the same id, so it is
                    // taken down after both success and error.
                    showDialog(4);
                    // This cast relies on SelectBoardCategoryAdapter returning
                    // BoardCategoryFullDto items for positions other than 0.
                    final BoardCategoryDto selectedCategory = ((BoardCategoryFullDto) boardCategorySpinner.getSelectedItem()).getCategory();
                    addToSession(CurryManagers.forumDaemon.createVoting(boardTitle, boardDescription, selectedCategory, iconUri))
                            .consume(result -> {
                                AnalyticsServices.getInstance().boardApply(selectedCategory);
                                Intent data = new Intent();
                                // The caller reads the created vote from this extra key when the
                                // activity returns RESULT_OK.
                                data.putExtra("BoardVotingDto", result);
                                getActivity().setResult(Activity.RESULT_OK, data);
                                getActivity().finish();
                            })
                            .consumeError(DomainException.class, e -> {
                                // The exception carries an i18n key, which is turned into a string
                                // resource id for the toast.
                                final int resId = Contexts.getStringResourceId(getActivity(), e.getI18nKey());
                                CurryUIs.showToast(getActivity(), resId);
                            })
                            .whenComplete(() -> {
                                removeDialog(4);
                            }
                    );
                }
                break;

            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_board_voting, container, false);
        setHasOptionsMenu(true);
        toolBar = (CreateBoardVotingToolBar) view.findViewById(R.id.toolBar);
        toolBar.setOnEmojiSelectListener(emojiCode -> {
                    // With no selection, start equals end, so the emoji span is inserted at the
                    // cursor; otherwise it replaces the selected text.
                    int posStart = boardDescriptionEditText.getSelectionStart();
                    int posEnd = boardDescriptionEditText.getSelectionEnd();
                    boardDescriptionEditText.getText().replace(posStart, posEnd, EmojiUtil.createEmojiSpanned(getActivity(), emojiCode));
                }
        );

        boardTitleEditText = (EditText) view.findViewById(R.id.boardTitleEditText);
        // Moving focus between fields collapses an expanded toolbar so its panel does not stay
        // open over the other input.
        boardTitleEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (toolBar.isExpand()) {
                toolBar.clearAdnCollapseAll();
            }
            // Emoji input is disabled while the title has focus, so emojis can only be inserted
            // into the description.
            toolBar.setEmojiBtnEnable(!hasFocus);
        });
        boardDescriptionEditText = (EditText) view.findViewById(R.id.boardDescriptionEditText);
        boardDescriptionEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (toolBar.isExpand()) {
                toolBar.clearAdnCollapseAll();
            }
        });
        boardCategorySpinner = (Spinner) view.findViewById(R.id.boardCategorySpinner);
        boardIconImageView = (ImageView) view.findViewById(R.id.boardIconImageView);
        boardCategorySpinner.setAdapter(new SelectBoardCategoryAdapter());
        boardCategorySpinner.setSelection(0);
        selectBoardIconBtn = view.findViewById(R.id.selectBoardIconBtn);
        View selectBoardIconView = view.findViewById(R.id.selectBoardIconView);
        selectBoardIconView.setOnClickListener(v -> {
            File tempFile = getTempBoardIcon();
            // The temp file is passed as the crop output, and onActivityResult later reads that
            // same file back under SELECT_ICON.
            Intent intent = CropImageActivity.createStartActivityIntent(getActivity(), 1, 1, 512, 512, Bitmap.CompressFormat.JPEG.toString(), tempFile);
            startActivityForResult(intent, SELECT_ICON);
        });

        return view;
    }
}

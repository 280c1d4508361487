/*
 * Lets the user edit an existing forum board's description and icon. The board comes from the
 * fragment arguments, and its title, description and current icon fill the form. Picking a cropped
 * image stores its file Uri in iconUri. The confirm handler reads iconUri to choose between the
 * call that uploads a new icon and the call that keeps the old one. Confirming shows a progress
 * dialog, sends the edit and closes the activity on success.
 */
package com.obtazo.curry.forum;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.crop.CropImageActivity;
import com.obtazo.future.IFuture;
import com.obtazo.volley.toolbox.NetworkImageView;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class EditBoardFragment extends BaseFragment {

    private NetworkImageView boardIconNetworkImageView;
    private Uri iconUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_board, container, false);
        final ForumBoardDto editBoardDto = EditBoardActivity.CreateIntent.getBoardDto(getArguments());
        // Without board arguments there is nothing to edit, so the user is told to retry later and
        // the host activity closes. The inflated view is still returned because onCreateView must
        // yield one.
        if(editBoardDto == null) {
            CurryUIs.showToast(getActivity(), R.string.error_please_try_later);
            getActivity().finish();
            return view;
        }
        TextView boardTitleTextView = (TextView) view.findViewById(R.id.boardTitleTextView);
        final EditText boardDescriptionEditText = (EditText) view.findViewById(R.id.boardDescriptionEditText);
        View selectBoardIconView = view.findViewById(R.id.selectBoardIconView);
        boardIconNetworkImageView = (NetworkImageView) view.findViewById(R.id.boardIconNetworkImageView);

        boardTitleTextView.setText(editBoardDto.getTitle());
        boardDescriptionEditText.setText(editBoardDto.getDescription());
        View.OnClickListener selectIconClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The crop result is a 250 by 250 JPEG file. A canceled crop leaves both the shown
                // icon and iconUri unchanged.
                new CropImageActivity.Builder().withOutput(250, 250)
                        .withFormat(Bitmap.CompressFormat.JPEG)
                        .build(getBaseFragmentActivity())
                        .consume(result -> {
                            if(!result.isCanceled()) {
                                onIconSelected(result.getOutputFile());
                            }
                        });
            }
        };
        selectBoardIconView.setOnClickListener(selectIconClickListener);
        // A blank icon URL leaves the image view at its layout default instead of starting a load
        // for an empty address.
        if(!StringUtils.isBlank(editBoardDto.getIcon())) {
            boardIconNetworkImageView.setImageUrl(editBoardDto.getIcon(), CurryManagers.imageLoader);
        }

        Button confirmEditBoardBtn = (Button) view.findViewById(R.id.confirmCreateBoardBtn);
        confirmEditBoardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String boardDescription = boardDescriptionEditText.getText().toString();
                // Descriptions are limited to 50 lines
                if(boardDescriptionEditText.getLineCount() > 50) {
                    CurryUIs.showToast(getActivity(), getString(R.string.board_description_exceed_max_line_count, 50));
                    return;
                }
                // The same dialog id is removed in whenComplete, so the dialog closes after both
                // success and failure.
                showDialog(4);

                IFuture<Void> future;
                // The title is not editable and is sent back unchanged. When no new icon was
                // picked, the board's existing category and icon URL are passed so that they are
                // kept.
                if(iconUri != null) {
                    future = addToSession(CurryManagers.forumDaemon.editForumBoard(editBoardDto.getId(), editBoardDto.getTitle(), boardDescription, iconUri));
                } else {
                    future = addToSession(CurryManagers.forumDaemon.editForumBoardWithoutIcon(editBoardDto.getId(), editBoardDto.getTitle(), boardDescription, editBoardDto.getBoardCategoryDto(), editBoardDto.getIcon()));
                }
                future.consume(input -> {
                    CurryUIs.showToast(getActivity(), R.string.update_success_will_be_effective);
                    getActivity().finish();
                }).consumeError(Exception.class, e -> CurryUIs.showToast(getActivity(), e))
                .whenComplete(() -> removeDialog(4));
            }
        });
        return view;
    }

    /**
     * Stops any pending load of the previous icon before pointing the view at the picked file. It
     * records the file's Uri so that the next confirm uploads it.
     */
    private void onIconSelected(File file) {
        boardIconNetworkImageView.cancelLoading();
        iconUri = Uri.fromFile(file);
        boardIconNetworkImageView.setImageUrl(iconUri.toString(), CurryManagers.imageLoader);
    }
}

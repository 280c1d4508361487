/*
 * Editable paragraph in the article editor that pairs a title EditText with a previewer holding
 * its media, and tracks which content mode is active. Adding images or a video, or setting a vote,
 * first tells the previewer about the mode change and then updates the local mode. The video and
 * vote getters return data only when the matching mode is current. toDto copies the state into a
 * ParagraphDto, and clear empties the previewer and the text and returns to EMPTY mode.
 */
package com.obtazo.curry.forum.widget;

import android.net.Uri;
import android.widget.EditText;

import com.obtazo.curry.forum.CreateArticleFragment.CreateArticleMode;
import com.obtazo.curry.forum.ParagraphDto;
import com.obtazo.curry.forum.model.article.DimensionPicture;
import com.obtazo.curry.model.forum.vote.BoardVotingDto;
import com.obtazo.curry.youtube.YoutubeVideo;

import java.util.ArrayList;
import java.util.List;

public class Paragraph implements IParagraph {

    private EditText editText;
    private CreateArticlePreviewer previewer;
    /**
     * Decides which previewer data the video and vote getters return; it changes only through the
     * add, set, onModeChanged and clear methods.
     */
    private CreateArticleMode mode;

    public Paragraph(EditText editText, CreateArticlePreviewer previewer, CreateArticleMode mode) {
        this.editText = editText;
        this.previewer = previewer;
        this.mode = mode;
    }

    public void addImages(List<Uri> imageUris) {
        // The previewer gets the old and new modes before any image is added, so it can switch its
        // display first.
        previewer.onModeChanged(mode, CreateArticleMode.PICTURE);
        for (Uri imageUri : imageUris) {
            previewer.addImage(imageUri);
        }
        mode = CreateArticleMode.PICTURE;
    }

    public void addImage(Uri imageUri) {
        previewer.onModeChanged(mode, CreateArticleMode.PICTURE);
        previewer.addImage(imageUri);
        mode = CreateArticleMode.PICTURE;
    }

    public void addYoutubeVideo(YoutubeVideo youtubeVideo) {
        previewer.onModeChanged(mode, CreateArticleMode.YOUTUBE);
        previewer.setYoutubePreview(youtubeVideo);
        mode = CreateArticleMode.YOUTUBE;
    }

    @Override
    public String getTitle() {
        return editText.getText().toString();
    }

    @Override
    public List<Uri> getImageUris() {
        return previewer.getImageUris();
    }

    @Override
    public DimensionPicture getYoutubeHqPicture() {
        // Outside YouTube mode this returns a 1 by 1 placeholder with an empty URL rather than
        // null. In YouTube mode the thumbnail gets fixed 480 by 360 dimensions.
        return mode == CreateArticleMode.YOUTUBE ? new DimensionPicture(previewer
                .getYoutubeVideo()
                .getHqThumbnailUrl(), 480, 360) : new DimensionPicture("", 1, 1);
    }

    @Override
    public String getYoutubeId() {
        // Returns an empty string outside YouTube mode, which isEmpty relies on.
        return mode == CreateArticleMode.YOUTUBE ? previewer
                .getYoutubeVideo()
                .getId() : "";
    }

    @Override
    public BoardVotingDto getBoardVotingDto() {
        return mode == CreateArticleMode.VOTING ? previewer.getBoardVotingDto() : null;
    }

    @Override
    public boolean isEmpty() {
        // True only when the trimmed title is blank and there are no images, no video id and no
        // vote; a title of only spaces counts as blank.
        return getTitle().trim()
                .isEmpty() && getImageUris().isEmpty() && getYoutubeId().isEmpty() && getBoardVotingDto() == null;
    }

    public ParagraphDto toDto() {
        List<String> imageUris = new ArrayList<>();
        // Uris become strings for the DTO, and an empty image list gives an empty list rather than
        // null.
        for (Uri imageUri : getImageUris()) {
            imageUris.add(imageUri.toString());
        }
        return new ParagraphDto(getTitle(),
                imageUris,
                getYoutubeId(),
                getBoardVotingDto(),
                mode);
    }

    public static ParagraphDto emptyParagraph() {
        // Unlike toDto, this form uses null for the image list, video id and vote.
        return new ParagraphDto("", null, null, null, CreateArticleMode.EMPTY);
    }

    public void setBoardVotingDto(BoardVotingDto boardVotingDto) {
        // Unlike the add methods, this tells the previewer the previous mode was EMPTY, whatever
        // mode was current.
        previewer.onModeChanged(CreateArticleMode.EMPTY, CreateArticleMode.VOTING);
        previewer.setVotingPreview(boardVotingDto);
        mode = CreateArticleMode.VOTING;
    }

    @Override
    public CreateArticleMode getMode() {
        return mode;
    }

    public EditText getEditTextView() {
        return editText;
    }

    public void onModeChanged(CreateArticleMode previousMode, CreateArticleMode createArticleMode) {
        previewer.onModeChanged(previousMode, createArticleMode);
        this.mode = createArticleMode;
    }

    public void clear() {
        // After the reset to EMPTY mode, the getters report no video and no vote.
        previewer.removeAllImages();
        previewer.removeYoutubePreview();
        onModeChanged(CreateArticleMode.EMPTY, CreateArticleMode.EMPTY);
        editText.setText("");
    }
}

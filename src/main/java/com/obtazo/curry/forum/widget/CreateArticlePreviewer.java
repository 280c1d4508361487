/*
 * Hosts an image previewer, a YouTube previewer and a voting previewer inflated from one layout,
 * and shows at most one of them at a time according to the article mode. Its public methods
 * forward to the matching child. It relays child events outward: the last image being removed and
 * the YouTube preview being removed both become the same "cleared" callback, while single-image
 * removals pass through with their URI. The relay lambdas read the outer listener fields when an
 * event fires, so the setters may be called at any time.
 */
package com.obtazo.curry.forum.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.obtazo.curry.R;
import com.obtazo.curry.forum.CreateArticleFragment;
import com.obtazo.curry.model.forum.vote.BoardVotingDto;
import com.obtazo.curry.youtube.YoutubeVideo;

import java.util.List;

public class CreateArticlePreviewer extends RelativeLayout implements CreateArticleFragment.OnModeChangeListener {
    private CreateArticleImagePreviewer createArticleImagePreviewer;
    private CreateArticleYoutubePreviewer youtubePreviewImageView;
    private VotingInfoDtoLayout votingPreviewer;

    /**
     * Called both when the image list becomes empty through single removals and when the YouTube
     * preview is removed.
     */
    private OnAttachmentsClearedListener onAttachmentsClearedListener;

    private CreateArticleImagePreviewer.OnRemoveOnePicturesListener onAttachmentsRemoveListener;

    public void setOnAttachmentsClearedListener(OnAttachmentsClearedListener listener) {
        this.onAttachmentsClearedListener = listener;
    }

    public void setOnRemoveOnePicturesListener(CreateArticleImagePreviewer.OnRemoveOnePicturesListener listener) {
        this.onAttachmentsRemoveListener = listener;
    }

    public CreateArticlePreviewer(Context context) {
        this(context, null);
    }

    public CreateArticlePreviewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true places the layout's views under this view. The findViewById calls
        // below depend on the three ids in that layout.
        LayoutInflater.from(context).inflate(R.layout.widget_create_article_previewer, this, true);
        createArticleImagePreviewer = (CreateArticleImagePreviewer) findViewById(R.id.selectedImageViews);
        youtubePreviewImageView = (CreateArticleYoutubePreviewer) findViewById(R.id.youtubePreviewImage);
        votingPreviewer = (VotingInfoDtoLayout) findViewById(R.id.votingPreviewer);

        // If no outer listener is set when the event fires, the event is dropped.
        createArticleImagePreviewer.setOnRemoveAllPicturesListener(() -> {
            if (onAttachmentsClearedListener != null) {
                onAttachmentsClearedListener.onCleared();
            }
        });
        createArticleImagePreviewer.setOnRemoveOnePicturesListener(uri -> {
            if (onAttachmentsRemoveListener != null) {
                onAttachmentsRemoveListener.onRemoved(uri);
            }
        });

        youtubePreviewImageView.setOnRemoveYoutubeListener(() -> {
            if (onAttachmentsClearedListener != null) {
                onAttachmentsClearedListener.onCleared();
            }
        });
    }

    public void init() {
        createArticleImagePreviewer.init();
    }

    /**
     * Returns the image previewer's live list, not a copy.
     */
    public List<Uri> getImageUris() {
        return createArticleImagePreviewer.getUris();
    }

    public YoutubeVideo getYoutubeVideo() {
        return youtubePreviewImageView.getYoutubeVideo();
    }

    public void setYoutubePreview(YoutubeVideo youtubeVideo) {
        youtubePreviewImageView.setYoutubePreview(youtubeVideo);
    }

    public void removeYoutubePreview() {
        youtubePreviewImageView.removeYoutubePreview();
    }

    public void addImage(Uri imageUri) {
        createArticleImagePreviewer.addImage(imageUri);
    }

    /**
     * The bulk reset does not call onAttachmentsClearedListener, because the image previewer
     * notifies no listener on removeAllImages.
     */
    public void removeAllImages() {
        createArticleImagePreviewer.removeAllImages();
    }

    @Override
    public void onModeChanged(CreateArticleFragment.CreateArticleMode prev, CreateArticleFragment.CreateArticleMode now) {
        // Each known mode shows exactly its own previewer. Any other value of now, including null,
        // hides all three; prev is not used.
        if (now == CreateArticleFragment.CreateArticleMode.YOUTUBE) {
            youtubePreviewImageView.setVisibility(View.VISIBLE);
            createArticleImagePreviewer.setVisibility(View.GONE);
            votingPreviewer.setVisibility(View.GONE);
        } else if (now == CreateArticleFragment.CreateArticleMode.PICTURE) {
            youtubePreviewImageView.setVisibility(View.GONE);
            createArticleImagePreviewer.setVisibility(View.VISIBLE);
            votingPreviewer.setVisibility(View.GONE);
        } else if (now == CreateArticleFragment.CreateArticleMode.VOTING) {
            youtubePreviewImageView.setVisibility(View.GONE);
            createArticleImagePreviewer.setVisibility(View.GONE);
            votingPreviewer.setVisibility(View.VISIBLE);
        } else {
            youtubePreviewImageView.setVisibility(View.GONE);
            createArticleImagePreviewer.setVisibility(View.GONE);
            votingPreviewer.setVisibility(View.GONE);
        }
    }

    public void setVotingPreview(BoardVotingDto boardVotingDto) {
        // Passes the DTO to the voting previewer whether or not that previewer is currently
        // visible.
        votingPreviewer.setInfo(boardVotingDto);
    }

    public BoardVotingDto getBoardVotingDto() {
        return votingPreviewer.getBoardVotingDto();
    }

    public interface OnAttachmentsClearedListener {
        void onCleared();
    }

}

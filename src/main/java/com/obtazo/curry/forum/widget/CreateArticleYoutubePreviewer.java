/*
 * A frame showing the thumbnail of an attached YouTube video with a remove button.
 * setYoutubePreview stores the video and loads its high-quality thumbnail through the shared image
 * loader, and removeYoutubePreview clears the video and image and hides the button. Tapping the
 * thumbnail plays the stored video. The remove button notifies its listener before clearing, and
 * getYoutubeVideo returns the stored video, or null once removed.
 */
package com.obtazo.curry.forum.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.util.YoutubeUtil;
import com.obtazo.curry.youtube.YoutubeVideo;
import com.obtazo.volley.toolbox.NetworkImageView;

public class CreateArticleYoutubePreviewer extends FrameLayout {

	private NetworkImageView previewImageView;
	private ImageButton removeButton;
	
	private OnRemoveYoutubeListener onRemoveYoutubeListener;
		
	private YoutubeVideo youtubeVideo;
	public void setOnRemoveYoutubeListener(OnRemoveYoutubeListener onRemoveYoutubeListener){
		this.onRemoveYoutubeListener = onRemoveYoutubeListener;
	}

	public CreateArticleYoutubePreviewer(Context context) {
        this(context, null);
    }
    
    public CreateArticleYoutubePreviewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context)
                .inflate(R.layout.widget_create_article_youtube_previewer, this, true);
        previewImageView = (NetworkImageView) findViewById(R.id.previewImage);
        previewImageView.setOnClickListener(v -> onImageClick(v));
        removeButton = (ImageButton) findViewById(R.id.removeBtn);
        removeButton.setOnClickListener(v -> {
        		// Because the listener runs before the clear, getYoutubeVideo still returns the
        		// old video during onRemoved.
        		if (onRemoveYoutubeListener != null) {
				onRemoveYoutubeListener.onRemoved();
        		}
			removeYoutubePreview();
		});
    }
    
    public void removeYoutubePreview() {
    		this.youtubeVideo = null;
		// INVISIBLE rather than GONE keeps the button's space in the layout.
		removeButton.setVisibility(View.INVISIBLE);
		// A null URL empties the NetworkImageView.
		previewImageView.setImageUrl(null, CurryManagers.imageLoader);
    }
    
    
    /**
     * youtubeVideo must be non-null, since its thumbnail URL is read straight away.
     */
    public void setYoutubePreview(YoutubeVideo youtubeVideo) {
    		this.youtubeVideo = youtubeVideo;
    		removeButton.setVisibility(View.VISIBLE);
    		previewImageView.setImageUrl(youtubeVideo.getHqThumbnailUrl(), CurryManagers.imageLoader);
    }
    
    final void onImageClick(View v) {
    		// nothing to play once the preview is empty
    		if (youtubeVideo == null) {
    			return;
    		}
    		// The cast requires the view to have been inflated with an Activity context; any other
    		// context throws ClassCastException.
    		YoutubeUtil.playYoutubeVideo((Activity) getContext(), youtubeVideo.getId());
    }

	public YoutubeVideo getYoutubeVideo() {
		return youtubeVideo;
	}
	
	public interface OnRemoveYoutubeListener {
		void onRemoved();
    }
	
	
}

/*
 * Shows a sticker preview in an ImageView sized from the sticker's dimensions, or 128dp square
 * when no sticker is given. When the sticker manager has no downloaded frame files it requests a
 * download and hides the image; otherwise it builds a MultiPngDrawable from the files and starts
 * it. Each update first clears the previous image.
 */
package com.obtazo.curry.message.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.model.sticker.StickerDto;
import com.obtazo.curry.sticker.MultiPngDrawable;
import com.obtazo.curry.util.CurryUIs;

import java.io.File;
import java.util.List;

public class StickerBitmapPreviewView extends RelativeLayout {
	private static final int DEFAULT_STICKER_MSG_DP = 128;
    private final ImageView stickerImageView;

    public StickerBitmapPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.view_sticker_bitmap_preview, this);
        stickerImageView = (ImageView) findViewById(R.id.stickerImageView);
    }

    public void clearImage(){
    	// Only an AnimationDrawable is stopped and removed; any other drawable stays set on the
    	// view.
    	Drawable drawable = stickerImageView.getDrawable();
    	if(drawable instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) drawable;
            animation.stop();
            stickerImageView.setImageDrawable(null);
        }
    }

    private void display(Context context, StickerDto stickerDto) {
    	// Clearing first stops any animation left from the previous sticker before the view is
    	// resized and refilled.
    	clearImage();
    	
    	if(stickerDto == null){
    		stickerImageView.getLayoutParams().width = CurryUIs.toPixel(context, DEFAULT_STICKER_MSG_DP);
    		stickerImageView.getLayoutParams().height = CurryUIs.toPixel(context, DEFAULT_STICKER_MSG_DP);
    	} else {
    		stickerImageView.getLayoutParams().width = CurryUIs.toPixel(context, stickerDto.getWidth());
    		stickerImageView.getLayoutParams().height = CurryUIs.toPixel(context, stickerDto.getHeight());
    	}

        List<File> stickers = CurryManagers.stickerManager.getStickerDownloadedFiles(stickerDto);
        // The view stays hidden until an update finds the downloaded files.
        if(stickers.isEmpty()) {
            doDownloadSticker(stickerDto);

            stickerImageView.setVisibility(GONE);
        } else {
            // Frame size and count come from the DTO, so this branch needs a non-null stickerDto.
            MultiPngDrawable multiPngDrawable = MultiPngDrawable.createFromFiles(context, stickers,
                    stickerDto.getWidth(), stickerDto.getHeight(),
                    stickerDto.getFrames());
            stickerImageView.setImageDrawable(multiPngDrawable);
            stickerImageView.setVisibility(VISIBLE);
            multiPngDrawable.start();
        }
    }

    private void doDownloadSticker(StickerDto stickerDto) {
        CurryManagers.stickerManager.downloadSticker(stickerDto);
    }
    
    public void update(StickerDto stickerDto, Context context) {
    	display(context, stickerDto);
    }
}

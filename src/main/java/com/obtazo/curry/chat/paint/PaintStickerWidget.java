/*
 * Previews a sticker frame in a chat panel, lets the user step through its frames or mirror it,
 * and hands the current PaintStickerProperty to the save, delete or cancel callback. Each change
 * replaces the immutable property with a modified copy and calls render, which fetches the frame
 * bitmaps from the sticker manager at the screen density. setProperty must run before the switch
 * or flip buttons are used, and it also sets the preview's minimum size from the sticker's
 * dimensions.
 */
package com.obtazo.curry.chat.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.chat.widget.ChattingWidget;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.ImageUtils;

import java.util.List;

public class PaintStickerWidget extends ChattingWidget {

	private PaintStickerProperty property;
	
	/**
	 * The default listeners do nothing, so a tap before a setter is called is simply ignored.
	 */
	private OnPropertyListener<PaintStickerProperty> onSaveListener = new OnPropertyListener<PaintStickerProperty>() {

		@Override
		public void onProperty(PaintStickerProperty property) {
		}
	};

	private OnPropertyListener<PaintStickerProperty> onDeleteListener = new OnPropertyListener<PaintStickerProperty>() {

		@Override
		public void onProperty(PaintStickerProperty property) {
		}
	};

	private OnPropertyListener<PaintStickerProperty> onCancelListener = new OnPropertyListener<PaintStickerProperty>() {

		@Override
		public void onProperty(PaintStickerProperty property) {
		}
	};
	
    private final ImageView stickerImageView;

    public PaintStickerWidget(final Context context, AttributeSet attrs) {
    	super(context, attrs);
        // With attachToRoot set to true, the returned root is this widget, which now holds the
        // inflated views.
        View rootView = LayoutInflater.from(context).inflate(getLayoutResId(), this, true);

        // find & bind sticker image view
        stickerImageView = (ImageView) rootView.findViewById(R.id.stickerImageView);

        // find & bind save button
		View saveBtn = rootView.findViewById(R.id.saveBtn);
		saveBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onSaveListener.onProperty(property);
			}
		});

		// find & bind delete button
		View deleteBtn = rootView.findViewById(R.id.deleteBtn);
		deleteBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onDeleteListener.onProperty(property);
			}
		});

		// find & bind cancel button
		View cancelBtn = rootView.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onCancelListener.onProperty(property);
			}
		});

		// find & bind switch button
		View switchBtn = rootView.findViewById(R.id.switchBtn);
		switchBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The frame index wraps around the sticker's frame count. With 3 frames, index 2
				// goes to 3, which is reset to 0.
				int nextSticker = property.getStickerIndex() + 1;
				if (nextSticker >= property.getStickerDto().getFrames().size()) {
					nextSticker = 0;
				}
				property = property.withStickerIndex(nextSticker);
				render();
			}
		});

		// find & bind flip button
		View flipBtn = rootView.findViewById(R.id.flipBtn);
		flipBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				property = property.toggleFlip();
				render();
			}
		});

    }

	protected int getLayoutResId() {
		return R.layout.view_paint_sticker_widget;
	}

    @Override
    protected void onClose() {
        setVisibility(View.GONE);
    }

    @Override
    protected void onOpen() {
        super.onOpen();
        setVisibility(View.VISIBLE);
    }

	/**
	 * The frame comes from the bitmap list, while the switch button counts getFrames. If the list
	 * is shorter than the index, a 1-pixel placeholder is shown instead.
	 */
	private void render() {
		final float density = getContext().getResources().getDisplayMetrics().density;
		List<Bitmap> bitmaps = CurryManagers.stickerManager.getStickerBitmaps(property.getStickerDto(), density);
		
		if (property.getStickerIndex() >= bitmaps.size()) {
			stickerImageView.setImageBitmap(ImageUtils.createEmptyBitmap(1));
		} else {
			Bitmap cachedBitmap = bitmaps.get(property.getStickerIndex());
			
			if (property.isFlip()) {
				Matrix matrix = new Matrix();
				matrix.setScale(-1, 1);
				// Builds a mirrored copy, so the bitmap returned by the manager is left unchanged.
				cachedBitmap = Bitmap.createBitmap(cachedBitmap, 0, 0, cachedBitmap.getWidth(), cachedBitmap.getHeight(), matrix, true);
			}
			
			stickerImageView.setImageBitmap(cachedBitmap);
		}
    }

	public void setOnCancelListener(OnPropertyListener<PaintStickerProperty> onCancelListener) {
		this.onCancelListener = onCancelListener;
	}
	public void setOnDeleteListener(OnPropertyListener<PaintStickerProperty> onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}
	public void setOnSaveListener(OnPropertyListener<PaintStickerProperty> onSaveListener) {
		this.onSaveListener = onSaveListener;
	}
	public void setProperty(PaintStickerProperty property) {
		this.property = property;
		
		// The DTO's width and height are converted to pixels, so the preview keeps at least the
		// sticker's size even while it shows the 1-pixel placeholder.
		stickerImageView.setMinimumHeight(CurryUIs.toPixel(getContext(), property.getStickerDto().getHeight()));
        stickerImageView.setMinimumWidth(CurryUIs.toPixel(getContext(), property.getStickerDto().getWidth()));
        
		render();
	}
}

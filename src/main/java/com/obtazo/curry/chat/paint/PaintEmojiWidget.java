/*
 * Shows one emoji in a chat panel, lets the user mirror it horizontally, and hands the current
 * PaintEmojiProperty to the save, delete or cancel callback when the matching button is tapped.
 * The property is swapped for the value toggleFlip returns, and render then rebuilds the preview
 * from EmojiUtil. setProperty must be called before the flip button is used, because flipping and
 * rendering both read the property.
 */
package com.obtazo.curry.chat.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.obtazo.curry.R;
import com.obtazo.curry.chat.EmojiUtil;
import com.obtazo.curry.chat.widget.ChattingWidget;

public class PaintEmojiWidget extends ChattingWidget {

	private PaintEmojiProperty property;
	/**
	 * The default listeners do nothing, so a tap before a setter is called is simply ignored
	 * rather than failing on a null listener.
	 */
	private OnPropertyListener<PaintEmojiProperty> onSaveListener = new OnPropertyListener<PaintEmojiProperty>() {

		@Override
		public void onProperty(PaintEmojiProperty property) {
		}
	};

	private OnPropertyListener<PaintEmojiProperty> onDeleteListener = new OnPropertyListener<PaintEmojiProperty>() {

		@Override
		public void onProperty(PaintEmojiProperty property) {
		}
	};

	private OnPropertyListener<PaintEmojiProperty> onCancelListener = new OnPropertyListener<PaintEmojiProperty>() {

		@Override
		public void onProperty(PaintEmojiProperty property) {
		}
	};
    private final ImageView emojiImageView;

    public PaintEmojiWidget(final Context context, AttributeSet attrs) {
    	super(context, attrs);
        // With attachToRoot set to true, the layout's views become children of this widget, and
        // the returned root is this widget itself.
        View rootView = LayoutInflater.from(context).inflate(getLayoutResId(), this, true);

        // find & bind emoji image view
		emojiImageView = (ImageView) rootView.findViewById(R.id.emojiImageView);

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

		// find & bind flip button
		View flipBtn = rootView.findViewById(R.id.flipBtn);
		flipBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This reads the property directly, so it needs setProperty to have been called
				// first.
				property = property.toggleFlip();
				render();
			}
		});

    }

	/**
	 * Subclasses may supply another layout here, but it must still contain every view id that the
	 * constructor looks up.
	 */
	protected int getLayoutResId() {
		return R.layout.view_paint_emoji_widget;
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
	 * The bitmap is fetched again on each call. A flipped copy is built with a matrix of -1 on the
	 * x axis, and createBitmap shifts the mirrored result back into positive bounds.
	 */
	private void render() {
		Bitmap cachedBitmap = EmojiUtil.getBitmap(getContext(), property.getEmojiCode());

		if (property.isFlip()) {
			Matrix matrix = new Matrix();
			matrix.setScale(-1, 1);
			cachedBitmap = Bitmap.createBitmap(cachedBitmap, 0, 0, cachedBitmap.getWidth(), cachedBitmap.getHeight(), matrix, true);
		}

		emojiImageView.setImageBitmap(cachedBitmap);
    }

	public void setOnCancelListener(OnPropertyListener<PaintEmojiProperty> onCancelListener) {
		this.onCancelListener = onCancelListener;
	}
	public void setOnDeleteListener(OnPropertyListener<PaintEmojiProperty> onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}
	public void setOnSaveListener(OnPropertyListener<PaintEmojiProperty> onSaveListener) {
		this.onSaveListener = onSaveListener;
	}
	/**
	 * The preview is refreshed at once, so the view always matches the latest property.
	 */
	public void setProperty(PaintEmojiProperty property) {
		this.property = property;

		render();
	}
}

/*
 * Sizes its first child to fit inside its bounds at the preview's aspect ratio and centers it.
 * Nothing is laid out until a camera and a child are present.
 */
package com.obtazo.curry.chat;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;

public class CameraPreviewContainer extends FrameLayout {
	private Camera camera;
	private int newPreviewWidth;
	private int newPreviewHeight;
	private int previewWidth;
	private int previewHeight;

	public CameraPreviewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Camera getCamera() {
		return camera;
	}

	/**
	 * Scales by the smaller ratio so the child fits. For a 1080x1600 frame and a 720x1280 preview,
	 * the ratios are 1.5 and 1.25, giving 900x1600.
	 */
	private Pair<Integer, Integer> getPreviewSizeForVideoMode(int w, int h) {
		newPreviewWidth = previewWidth;
		newPreviewHeight = previewHeight;
		double wRatio = w * 1.0 / previewWidth;
		double hRatio = h * 1.0 / previewHeight;

		if (wRatio > hRatio) {
			newPreviewWidth = (int) (1.0 * hRatio * newPreviewWidth);
			newPreviewHeight = h;
		} else {
			newPreviewHeight = (int) (1.0 * wRatio * newPreviewHeight);
			newPreviewWidth = w;
		}
		return new Pair<Integer, Integer>(newPreviewWidth, newPreviewHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() <= 0 || camera == null) {
			return;
		}
		View child = getChildAt(0);

		int w = r - l;
		int h = b - t;

		Pair<Integer, Integer> newPreviewSize = getPreviewSizeForVideoMode(w, h);
		// Center the child SurfaceView within the parent.
		newPreviewWidth = newPreviewSize.first;
		newPreviewHeight = newPreviewSize.second;
		int width = newPreviewWidth;
		int height = newPreviewHeight;

		// For that 900x1600 result in a 1080x1600 frame, __l is 90 and __r is 990, which centers
		// the child horizontally.
		int __t = (height - h) / 2;
		int __b = h + __t;
		int __l = (w - width) / 2;
		int __r = __l + width;
		child.layout(__l, -__t, __r, __b);
	}

	public void setCamera(Camera camera) {
		this.camera = camera;
	}

	public void setPreviewSize(int width, int height) {
		// Width and height are stored swapped, so setPreviewSize(1280, 720) gives a 720-wide,
		// 1280-tall preview.
		previewWidth = height;
		previewHeight = width;
	}
}

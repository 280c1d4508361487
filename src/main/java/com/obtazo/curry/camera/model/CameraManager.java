/*
 * Chooses camera preview, picture and video sizes from the lists a camera reports, and locates the
 * temporary video file. Each size search first sorts the given lists in place by pixel area with
 * sizeComparator, so callers see their lists reordered. Aspect ratios are matched within 0.0001,
 * and picture sizes with both sides at least 960 are preferred. The screen-size variant falls back
 * to getBestFitPreviewAndPictureSize when it finds no match, and the video search takes its target
 * frame from getCamcorderProfile.
 */
package com.obtazo.curry.camera.model;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.util.Pair;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.util.CurryUIs;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class CameraManager {
	/**
	 * Orders sizes by pixel area, smallest first. Shape is ignored, so 1600x900 and 1200x1200
	 * (both 1,440,000 pixels) compare equal.
	 */
	private final Comparator<Size> sizeComparator = new Comparator<Camera.Size>() {
		@Override
		public int compare(Size lhs, Size rhs) {
			long mp = lhs.width * lhs.height - rhs.width * rhs.height;
			return mp > 0 ? 1 : (mp < 0 ? -1 : 0);
		}
	};

	/**
	 * deleteQuietly does not throw, so this returns normally even when the file does not exist.
	 */
	public void deleteTempVideoFile() {
		FileUtils.deleteQuietly(getTempVideoFile());
	}

	/**
	 * Returns the first picture size, in the list's current order, whose ratio matches the
	 * preview's and whose sides are both at least 960, or null. For example, a 1280x720 preview
	 * matches 1920x1080 but not 1600x900, whose height is under 960.
	 */
	private Size findPictureSizeByPreviewSize(Size previewSize, List<Size> pictureSizes) {
		double prviewRatio = previewSize.width * 1.0 / previewSize.height;
		for (final Size pictureSize : pictureSizes) {
			double pictureRatio = pictureSize.width * 1.0 / pictureSize.height;
			if (Math.abs(pictureRatio - prviewRatio) < 0.0001) {
				if (pictureSize.width >= 960 && pictureSize.height >= 960) {
					return pictureSize;
				}
			}
		}
		return null;
	}

	public Pair<Size, Size> getBestFitPreviewAndPictureSize(List<Size> previewSizes, List<Size> pictureSizes) {
		// Past this check both lists are non-empty, so neither element of the returned pair is
		// null.
		if (previewSizes == null || previewSizes.isEmpty() || pictureSizes == null || pictureSizes.isEmpty()) {
			return null;
		}

		Collections.sort(previewSizes, sizeComparator);
		Collections.sort(pictureSizes, sizeComparator);
		Size bestPictureSize = null;
		// In ascending order, the first size with both sides at least 960 is taken. If none
		// qualifies, the loop ends holding the largest size.
		for (final Size pictureSize : pictureSizes) {
			bestPictureSize = pictureSize;
			if (pictureSize.width >= 960 && pictureSize.height >= 960) {
				break;
			}
		}

		Size bestPreviewSize = null;
		double pictureRatio = 1.0 * bestPictureSize.width / bestPictureSize.height;
		// Reversed to largest first, so the match is the largest preview with the picture's ratio,
		// and get(0) below is the largest preview overall. The reversal remains in the caller's
		// list.
		Collections.reverse(previewSizes);
		for (final Size previewSize : previewSizes) {
			double previewRatio = 1.0 * previewSize.width / previewSize.height;
			if (Math.abs(pictureRatio - previewRatio) < 0.0001) {
				bestPreviewSize = previewSize;
				break;
			}
		}
		if (bestPreviewSize == null) {
			bestPreviewSize = previewSizes.get(0);
		}

		return new Pair<Camera.Size, Camera.Size>(bestPreviewSize, bestPictureSize);
	}

	public Pair<Size, Size> getBestFitPreviewAndPictureSizeWithScreenSize(Context context, List<Size> previewSizes, List<Size> pictureSizes) {
		if (previewSizes == null || previewSizes.isEmpty() || pictureSizes == null || pictureSizes.isEmpty()) {
			return null;
		}

		int physicalScreenWidth = CurryUIs.getScreenWidth(context);
		Collections.sort(previewSizes, sizeComparator);
		Collections.sort(pictureSizes, sizeComparator);
		Size bestPreviewSize = null;
		Size bestPictureSize = null;
		// Smallest first, skipping square sizes. The first preview whose height reaches the screen
		// width and that has a matching picture size is taken.
		for (Size previewSize : previewSizes) {
			if (previewSize.width == previewSize.height) {
				continue;
			}

			if (previewSize.height >= physicalScreenWidth) {
				bestPictureSize = findPictureSizeByPreviewSize(previewSize, pictureSizes);
				if (bestPictureSize != null) {
					bestPreviewSize = previewSize;
					break;
				}
			}
		}
		if (bestPreviewSize == null || bestPictureSize == null) {
			// After the ascending sort the last element is the largest preview. If even it has no
			// matching picture, the simpler search runs on the already sorted lists.
			Size leastPreviewSize = previewSizes.get(previewSizes.size() - 1);
			bestPictureSize = findPictureSizeByPreviewSize(leastPreviewSize, pictureSizes);
			if (bestPictureSize == null) {
				return getBestFitPreviewAndPictureSize(previewSizes, pictureSizes);
			}
			bestPreviewSize = previewSizes.get(previewSizes.size() - 1);
		}

		return new Pair<Camera.Size, Camera.Size>(bestPreviewSize, bestPictureSize);
	}

	/**
	 * Returns the largest preview that fits the profile frame in both dimensions with the frame's
	 * ratio, or null. For a 720x480 frame (ratio 1.5), 720x480 is returned and 640x480 (ratio
	 * 1.33) is skipped.
	 */
	public Size getBestFitPreviewSizeForVideo(List<Size> previewSizes) {
		if (previewSizes == null || previewSizes.isEmpty()) {
			return null;
		}
		CamcorderProfile camcorderProfile = getCamcorderProfile();
		if (camcorderProfile == null) {
			return null;
		}

		Collections.sort(previewSizes, sizeComparator);
		Collections.reverse(previewSizes);
		double videoFrameRation = 1.0 * camcorderProfile.videoFrameWidth / camcorderProfile.videoFrameHeight;
		for (Size size : previewSizes) {
			if (size.width > camcorderProfile.videoFrameWidth || size.height > camcorderProfile.videoFrameHeight) {
				continue;
			}

			double previewSizeRatio = 1.0 * size.width / size.height;
			if (Math.abs(videoFrameRation - previewSizeRatio) < 0.0001) {
				return size;
			}
		}
		return null;
	}

	public CamcorderProfile getCamcorderProfile() {
		// Candidates are checked in this order. A later profile replaces the kept one only when it
		// is strictly larger in both width and height. The result is null if the device has none
		// of these profiles.
		int[] videoProfileQualities = new int[] { CamcorderProfile.QUALITY_480P, CamcorderProfile.QUALITY_CIF, CamcorderProfile.QUALITY_QCIF,
				CamcorderProfile.QUALITY_QVGA };
		CamcorderProfile bestCameraProfile = null;
		for (int videoProfileQuality : videoProfileQualities) {
			if (!CamcorderProfile.hasProfile(videoProfileQuality)) {
				continue;
			}
			CamcorderProfile camcorderProfile = CamcorderProfile.get(videoProfileQuality);
			if (bestCameraProfile == null || bestCameraProfile.videoFrameWidth < camcorderProfile.videoFrameWidth
					&& bestCameraProfile.videoFrameHeight < camcorderProfile.videoFrameHeight) {
				bestCameraProfile = camcorderProfile;
			}
		}
		return bestCameraProfile;
	}

	public File getTempVideoFile() {
		return CurryManagers.curryFileService.getTempFile("camera.mp4");
	}
}

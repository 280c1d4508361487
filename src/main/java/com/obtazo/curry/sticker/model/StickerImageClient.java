/*
 * Turns a sticker's image key paths, resolved through StickerDto, into download targets and
 * fetches them. Per-sticker images go either through FileTransferManager from S3 or through a
 * Volley FileRequest from the CDN, and both land in the same external file for the key path. Every
 * Volley download (bitmap, file, bytes) is attempted at most twice: any Exception from the first
 * try starts an identical second request, whose failure is passed on. The key-path suffix is
 * chosen from screen density, except for public URLs, which always use the high-density suffix.
 */
package com.obtazo.curry.sticker.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.android.service.ExtraFileType;
import com.obtazo.curry.android.service.FileTransferManager;
import com.obtazo.curry.model.sticker.StickerDto;
import com.obtazo.curry.storage.CurryFileService;
import com.obtazo.curry.storage.ExternalLocalKeyPath;
import com.obtazo.curry.storage.aws.DataTransferProgressListener;
import com.obtazo.curry.storage.aws.S3EndPointPicker;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.Files;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;
import com.obtazo.volley.VolleyEnv;
import com.obtazo.volley.toolbox.ByteArrayRequest;
import com.obtazo.volley.toolbox.FileRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class StickerImageClient {

	private final FileTransferManager fileTransferManager;
	private final CurryFileService curryFileService;
	private final VolleyEnv volleyEnv;
	private final Context context;
	/**
	 * High-density suffix, returned by getImagePathEndDecoration when density exceeds 1.0 and used
	 * unconditionally by resolveImagePublicUrls.
	 */
	private static final String REPLY_IMAGE_DECORATION = "-android@2x";
	
	public StickerImageClient(Context context, FileTransferManager fileTransferManger, CurryFileService curryFileService, VolleyEnv volleyEnv) {
		this.context = context;
		this.fileTransferManager = fileTransferManger;
		this.curryFileService = curryFileService;
		this.volleyEnv = volleyEnv;
	}
	
	/**
	 * The index selects from the density-decorated path list; an index outside that list makes
	 * List.get throw IndexOutOfBoundsException before any transfer starts.
	 */
	public void s3Download(String packCode, StickerDto stickerDto, int index, FileTransferManager.FileTransferListener listener) {
		String s3KeyPath = resolveKeyPaths(packCode, stickerDto).get(index);
		fileTransferManager.downloadExtraFile(ExtraFileType.STICKER, s3KeyPath, curryFileService.getExternalKeyPathFile(s3KeyPath), listener);
	}
	
	/**
	 * Unlike resolveKeyPaths, this ignores device density and always asks for the -android@2x
	 * images.
	 */
	public List<String> resolveImagePublicUrls(String packageCode, StickerDto stickerDto) {
		
		List<String> s3KeyPaths = stickerDto.resolvePaths(packageCode, REPLY_IMAGE_DECORATION);
		List<String> cdnUrls = new ArrayList<String>();
		for (String s3KeyPath: s3KeyPaths) {
			cdnUrls.add(toCdnUrl(s3KeyPath));
		}
		return cdnUrls;
	}
	
	public String resolveStickerThumbnailUrl(String packageCode, StickerDto stickerDto) {
		return toCdnUrl(stickerDto.resolveThumbnailPath(packageCode, getImagePathEndDecoration()));
	}
	
	private List<String> resolveKeyPaths(String packCode, StickerDto stickerDto) {
		return stickerDto.resolvePaths(packCode, getImagePathEndDecoration());
	}

	/**
	 * The host comes from S3EndPointPicker given the S3 host name, and the URL always uses plain
	 * http.
	 */
	private String toCdnUrl(String keyPath) {
		return "http://" + S3EndPointPicker.getCdnHost("s3.amazonaws.com") + "/" + keyPath;
	}
	
	public IFuture<Bitmap> downloadAsBitmap(String url) {
		return volleyEnv.imageLoaderDownload(url).flatMapError(Exception.class, (x) -> {
			return volleyEnv.imageLoaderDownload(url);
		});
	}
	
	public IFuture<File> downloadAsFile(String url) {
		// The temp file is keyed by url.hashCode(), so a later call for the same URL finds the
		// existing file and returns it without a network request.
		ExternalLocalKeyPath tempLocalImagePath = ExternalLocalKeyPath.createTempLocalKeyPath("sticker/" + url.hashCode());
		File tempLocalImageFile = tempLocalImagePath.toFile(CurryManagers.curryFileService);
		if (Files.exists(tempLocalImageFile)) {
			return Futures.value(tempLocalImageFile);
		} else {
			return downloadAsFile(url, tempLocalImageFile);
		}
	}
	
	private IFuture<File> downloadAsFile(final String url, final File targetFile) {
		return new FileRequest(url, targetFile).executeAsync(volleyEnv.getRequestQueue()).flatMapError(Exception.class, (e) -> {
			return new FileRequest(url, targetFile).executeAsync(volleyEnv.getRequestQueue());
		});
	}
	
	public IFuture<byte[]> downloadAsBytes(String url) {
		return new ByteArrayRequest(url).executeAsync(volleyEnv.getRequestQueue()).flatMapError(Exception.class, (e) -> {
			return new ByteArrayRequest(url).executeAsync(volleyEnv.getRequestQueue());
		});
	}
	
	/**
	 * Returns at once; the outcome arrives on the listener as onComplete, or as onFailed with
	 * TRANSFER_ERROR once both download attempts have failed.
	 */
	public void cdnDownload(String packCode, StickerDto stickerDto, int index, FileTransferManager.FileTransferListener listener) {
		String s3KeyPath = resolveKeyPaths(packCode, stickerDto).get(index);
		File destFile = curryFileService.getExternalKeyPathFile(s3KeyPath);
		String url = toCdnUrl(s3KeyPath);
		
		downloadAsFile(url, destFile)
			.consume((f) -> {
				listener.onComplete();
			})
			.consumeError(Exception.class, (e) -> {
				listener.onFailed(DataTransferProgressListener.ErrorCode.TRANSFER_ERROR);
			});
	}
	
	public String getImagePathEndDecoration() {
		// A density of 1.5 or 2.0 selects -android@2x, while 1.0 or lower selects -android@1x.
		if (CurryUIs.getDensity(context) > 1.0f) {
			return REPLY_IMAGE_DECORATION;
		} else {
			return "-android@1x";
		}
	}
	
}

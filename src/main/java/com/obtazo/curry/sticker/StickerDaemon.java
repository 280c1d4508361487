/*
 * Gives screens a single entry point for sticker work, binding the stored context and, where a
 * request needs one, the current uid from preferences. Server calls run in RpcAsyncTask instances;
 * findStickerDto and loadVisibleStickerFromServer feed the task's result into an IFuture through a
 * Completer. prefetchSticker checks the local store first, then the server, and downloads the
 * sticker only when a dto comes back. downloadStickerPackage brackets its task with begin and end
 * downloading marks, and tryAddRetroactiveStickersOnDevice registers the representative packages
 * once per non-guest user.
 */
package com.obtazo.curry.sticker;

import android.content.Context;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.forum.model.article.StickerReply;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.model.StickerCanNotVisibleException;
import com.obtazo.curry.model.StickerNotFoundException;
import com.obtazo.curry.model.sticker.StickerDto;
import com.obtazo.curry.model.sticker.StickerItemDto;
import com.obtazo.curry.model.sticker.StickerPackageDto;
import com.obtazo.curry.sticker.model.VisibleSticker;
import com.obtazo.curry.util.RpcAsyncTask;
import com.obtazo.future.Completer;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class StickerDaemon {

	private final Context context;

	public StickerDaemon(Context context) {
		this.context = context;
	}

	/**
	 * The lookup is started on the futures event loop; a result without a dto (sticker not visible
	 * or not found) ends the prefetch with no download.
	 */
	public void prefetchSticker(final String stickerCode) {
		Futures.eventLoop(() -> findStickerDto(stickerCode).consume(it -> {

			if (it.getStickerDto() != null) {
				CurryManagers.stickerManager.downloadSticker(it.getStickerDto());
			}
		}));
	}

	/**
	 * A local hit returns at once as an already-completed future. Otherwise the server result is
	 * mapped: a dto gives found with that dto, StickerCanNotVisibleException gives found without a
	 * dto, and StickerNotFoundException gives not found. Any other error stays an error.
	 */
	private IFuture<VisibleSticker> findStickerDto(String stickerCode) {
		VisibleSticker localCheck = CurryManagers.stickerManager
				.findVisibleSticker(stickerCode, false);
		if (localCheck.isFound()) {
			return Futures.value(localCheck);
		}

		 return loadVisibleStickerFromServer(stickerCode).map(stickerDto -> {
			 return new VisibleSticker(true,stickerDto);
		 }).mapError(StickerCanNotVisibleException.class, err -> {
			 return new VisibleSticker(true,null);
		 }).mapError(StickerNotFoundException.class, err -> {
			 return new VisibleSticker(false ,null);
		 });
	}

	public IFuture<StickerDto> loadVisibleStickerFromServer(
			final String stickerCode) {
		
		// The future is returned before the task finishes; the completer is completed only from
		// the task's success or failure callbacks.
		final Completer<StickerDto> completer = Futures.createCompleter();
		new RpcAsyncTask<Void, Void, StickerDto>(context) {

			@Override
			protected StickerDto doInBackground(Void... params)
					throws AsyncException, DomainException {
				String uid = CurryManagers.pref.getUid();
				return CurryManagers.stickerManager
						.loadVisibleStickerFromServer(StickerDaemon.this.context, uid, stickerCode);
			}

			@Override
			protected void postExecuteSuccess(StickerDto sticker) {
				completer.complete(sticker);
			}

			@Override
			protected void postExecuteFail(DomainException e) {
				completer.completeError(e);
			}

			@Override
			protected void postExecuteFail(AsyncException e) {
				// Only the AsyncException path calls the base class handler before failing the
				// future; the DomainException path just fails it.
				super.postExecuteFail(e);
				completer.completeError(e);
			}

			@Override
			protected void postExecute() {
				
				
			}
		}.execute();
		
		return completer.getFuture();
	}

	public IFuture<StickerItemDto> findStickerItemByItemCode(String code) {
		return CurryManagers.stickerManager.findStickerItemByItemCode(context, CurryManagers.pref.getUid(), code);
	}

	public IFuture<StickerPackageDto> findStickerPackageFromServer(String code) {
		return  CurryManagers.stickerManager.findStickerPackageFromServer(context, CurryManagers.pref.getUid(), code);
	}

	public void downloadStickerPackage(StickerItemDto itemDto) {
		new RpcAsyncTask<Void, Void, StickerPackageDto>(context, true) {

			@Override
			protected StickerPackageDto doInBackground(Void... params)
					throws AsyncException, DomainException {

				return CurryManagers.stickerManager.findOrLoadStickerPackage(StickerDaemon.this.context, CurryManagers.pref.getUid(), itemDto.getCode());
			}

			// The begin mark is set before the background lookup starts. The null-result path and
			// both failure paths clear it, while the success path leaves the mark in place and
			// hands over to the manager's package download.
			@Override
			protected void onPreExecute() {
				CurryManagers.stickerManager.setStickerPackageDownloadingBegin(itemDto.getCode());
			}
			
			@Override
			protected void postExecuteSuccess(StickerPackageDto result) {
				if (result == null) {
					CurryManagers.stickerManager.setStickerPackageDownloadingEnd(itemDto.getCode());
					return;
				}
		
				// The package is registered as on the device before its files are fetched, and the
				// item's thumbnail path is passed along with the package.
				CurryManagers.stickerService.addStickersOnDevice(Collections.singletonList(result.getCode()));
				CurryManagers.stickerManager.downloadStickerPackage(result, itemDto.getThumbnailPath());
			}

			@Override
			protected void postExecute() {

			}

			@Override
			protected void postExecuteFail(AsyncException e) {
				CurryManagers.stickerManager.setStickerPackageDownloadingEnd(itemDto.getCode());
			}
			
			@Override
			protected void postExecuteFail(DomainException e) {
				CurryManagers.stickerManager.setStickerPackageDownloadingEnd(itemDto.getCode());
			}


		}.execute();

	}
	
	/**
	 * Runs only when the flag is unset and the user is not a guest; otherwise it returns an
	 * already-completed future holding null.
	 */
	public IFuture<Void> tryAddRetroactiveStickersOnDevice() {
		IFuture<Void> f;
		if (!CurryManagers.pref.getHasRetroactiveSticker() && !CurryManagers.pref.isGuest()) {
			List<String> packageCodes = CurryManagers.stickerManager.listRepresentativePackageCodes();
			// The flag is set inside map, so it is recorded only after the on-device call
			// succeeds; if that call fails, the flag stays unset and the next call tries again.
			f = CurryManagers.stickerService.addStickersOnDevice(packageCodes).map((y) -> {
				CurryManagers.pref.setHasRetroactiveSticker();
				return y;
			});
		} else {
			f = Futures.value(null);
		}
		return f;
	}

	public IFuture<List<File>> getStickerBitmapsForShop(StickerPackageDto packageDto, StickerDto sticker) {
		return CurryManagers.stickerManager.getStickerBitmapsForShop(packageDto, sticker);
	}

	public IFuture<List<File>> getStickerBitmapsFromReply(StickerReply reply) {
		return CurryManagers.stickerManager.getStickerBitmapsFromReply(reply);
	}
}

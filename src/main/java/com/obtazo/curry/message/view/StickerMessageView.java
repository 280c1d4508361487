/*
 * Renders a chat sticker message inside a reused list item. update() stores the message as the
 * view's tag, resolves the sticker's metadata locally or through a background server lookup, and
 * hands off to display(). display() sizes the image and, from the message's transfer state, shows
 * error text, a progress bar or the sticker itself. A sticker is drawn either as a GIF loaded by
 * Glide or as a multi-frame PNG drawable built from downloaded files; when no files exist yet, a
 * download starts and the message is marked as transferring. The tag and the gifTarget and
 * stickerDto fields are shared state that keeps late asynchronous results out of a view that has
 * since been rebound to another message.
 */
package com.obtazo.curry.message.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.GifRequestBuilder;
import com.bumptech.glide.GifTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.message.model.StickerMessage;
import com.obtazo.curry.message.model.StickerMessage.StickerTransferState;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.model.StickerCanNotVisibleException;
import com.obtazo.curry.model.StickerNotFoundException;
import com.obtazo.curry.model.sticker.StickerDto;
import com.obtazo.curry.sticker.MultiPngDrawable;
import com.obtazo.curry.sticker.StickerShopActivity;
import com.obtazo.curry.sticker.model.VisibleSticker;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.RpcAsyncTask;

import java.io.File;
import java.util.List;

public class StickerMessageView extends RelativeLayout{
	/**
	 * Fallback edge length in dp, used for the error text width and for the image box whenever the
	 * sticker's metadata is not known yet.
	 */
	private static final int DEFAULT_STICKER_MSG_DP = 128;
	private final TextView stickerMessageErrorMsg;
	private final ImageView stickerImageView;
	private final ProgressBar stickerProgressBar;
	/**
	 * Target of the current Glide GIF request, kept so it can be cleared when the view is rebound
	 * or cleared; null when no GIF request is tracked.
	 */
	private Target<GifDrawable> gifTarget;
	/**
	 * Handed to the Glide target so a GIF plays at most this many loops; after that a click starts
	 * it again through Animatable.start.
	 */
	private static final int MAX_GIF_LOOP_COUNT = 4;
	
	/**
	 * Metadata of the sticker last rendered from files; renderPngs compares against it to skip
	 * rebuilding the same drawable, and the click handler reads it to decide whether the sticker
	 * animates.
	 */
	private StickerDto stickerDto;
	
	public StickerMessageView(final Context context) {
		super(context);
		LayoutInflater.from(getContext()).inflate(R.layout.item_message_sticker, this);
		stickerMessageErrorMsg = (TextView)findViewById(R.id.stickerMessageErrorMsg);
		stickerMessageErrorMsg.setWidth(CurryUIs.toPixel(context, DEFAULT_STICKER_MSG_DP));
		stickerImageView = (ImageView)findViewById(R.id.stickerMessageImageView);
		stickerProgressBar = (ProgressBar)findViewById(R.id.stickerProgressBar);
		// Clicks act on the message held in the tag. A multi-frame sticker showing an animatable
		// drawable is replayed, and any other drawn sticker logs the visit and opens the shop at
		// that sticker's code; with no message or no drawable yet, a click does nothing.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final StickerMessage message = (StickerMessage)getTag();
				if(message != null){
					Drawable renderDrawable =  stickerImageView.getDrawable();
					if(renderDrawable != null){
						if(renderDrawable instanceof Animatable){
							if(stickerDto != null && !stickerDto.isOneFrame()){
								Animatable animatable = (Animatable) renderDrawable;
								animatable.start();
								return;
							}
						}
						
						AnalyticsServices.getInstance()
							.goToStickerShop(IAnalyticsService.EnterShopFrom.chat_sticker);
						
						Intent intent = StickerShopActivity.createIntentForStickerCode(context, message.getCode());
						context.startActivity(intent);
					}
				}
			}
		});
	}
	
	/**
	 * Releases what the image view holds before reuse: a frame animation is stopped and detached,
	 * and any pending or finished GIF request is cancelled through Glide so it can no longer draw
	 * into this view.
	 */
	public void clearImage(){
		Drawable stored = stickerImageView.getDrawable();
		if(stored instanceof AnimationDrawable){
			AnimationDrawable animationDrawable = (AnimationDrawable)stored;
			animationDrawable.stop();
			stickerImageView.setImageDrawable(null);
		}
		if(gifTarget != null){
			Glide.clear(gifTarget);
			gifTarget = null;
		}
	}
	
	/**
	 * Sizes the image box from the sticker's width and height in dp, or uses the default square
	 * when stickerDto is null. It then shows one of the error text, the progress bar or the
	 * sticker, chosen by the message's transfer state.
	 */
	private void display(Context context, StickerMessage stickerMessage, StickerDto stickerDto){
		stickerImageView.setVisibility(View.VISIBLE);
		if(stickerDto == null){
			stickerImageView.getLayoutParams().width = CurryUIs.toPixel(context, DEFAULT_STICKER_MSG_DP);
			stickerImageView.getLayoutParams().height = CurryUIs.toPixel(context, DEFAULT_STICKER_MSG_DP);
		} else {
			
			stickerImageView.getLayoutParams().width = CurryUIs.toPixel(context, stickerDto.getWidth());
			stickerImageView.getLayoutParams().height = CurryUIs.toPixel(context, stickerDto.getHeight());
		}
		switch(stickerMessage.getTransferState()){
		// The image is made INVISIBLE rather than GONE, so the sized box keeps its place in the
		// layout.
		case NOT_FOUND:
			stickerMessageErrorMsg.setVisibility(View.VISIBLE);
			stickerMessageErrorMsg.setBackgroundResource(R.drawable.sticker_permission_require_upgrade);
			stickerMessageErrorMsg.setText(R.string.sticker_require_upgrade);
			stickerImageView.setVisibility(View.INVISIBLE);
			stickerProgressBar.setVisibility(View.GONE);
			break;
		case NOT_VISIBLE:
			stickerMessageErrorMsg.setVisibility(View.VISIBLE);
			stickerMessageErrorMsg.setBackgroundResource(R.drawable.sticker_permission_not_visible);
			stickerMessageErrorMsg.setText(R.string.sticker_can_not_visible);
			stickerImageView.setVisibility(View.INVISIBLE);
			stickerProgressBar.setVisibility(View.GONE);
			break;
		case TRANSFERING:
			stickerMessageErrorMsg.setVisibility(View.GONE);
			stickerProgressBar.setVisibility(View.VISIBLE);
			stickerImageView.setVisibility(View.INVISIBLE);
			break;
		default: // ready to download or downloaded
			stickerMessageErrorMsg.setVisibility(View.GONE);
			stickerProgressBar.setVisibility(View.GONE);
			// Files already on disk for this sticker; an empty list means no download has
			// finished, so a download starts and the view keeps showing progress instead of
			// rendering.
			List<File> files = CurryManagers.stickerManager.getStickerDownloadedFiles(stickerDto);
			if(files.isEmpty()){
				doDownloadSticker(stickerMessage, stickerDto);
				return;
			}
			if(stickerDto != null){
				if(stickerDto.isGif()){
					renderGif(stickerMessage, files, MAX_GIF_LOOP_COUNT);
				} else {
					renderPngs(context, stickerDto, files);
				}
				// Remembered only after rendering, so the next display of the same sticker skips
				// the rebuild in renderPngs.
				this.stickerDto = stickerDto;
			}
			break;
		}
	}

	/**
	 * Builds and starts a frame drawable from the downloaded PNG files at the sticker's size and
	 * frame data, only when the sticker differs from the one already shown, so rebinding the same
	 * sticker does not restart its animation.
	 */
	private void renderPngs(Context context, StickerDto stickerDto, List<File> files) {
		if(!stickerDto.equals(this.stickerDto)){
			MultiPngDrawable renderDrawable = MultiPngDrawable.createFromFiles(context, files, stickerDto.getWidth(), stickerDto.getHeight(), stickerDto.getFrames());
			stickerImageView.setImageDrawable(renderDrawable);
			renderDrawable.start();
		}
	}
	
	/**
	 * Loads the first file as a GIF through Glide and shows the progress bar until the listener
	 * hears back; beginMessage is captured so a load that finishes after the view was rebound can
	 * be recognised.
	 */
	private void renderGif(final StickerMessage beginMessage, List<File> files, int maxLoopCount){
		if(!files.isEmpty()){
			stickerProgressBar.setVisibility(View.VISIBLE);
			GifTypeRequest<File> builder = Glide.with(getContext())
				.load(files.get(0)).asGif();
			builder.listener(new RequestListener<File, GifDrawable>() {

				@Override
				public boolean onException(Exception e, File model, Target<GifDrawable> target,
						boolean isFirstResource) {
					// Returning true tells Glide the failure was handled, so the target gets no
					// failure callback; only the progress bar is hidden.
					stickerProgressBar.setVisibility(View.GONE);
					return true;
				}

				@Override
				public boolean onResourceReady(GifDrawable resource, File model,
						Target<GifDrawable> target, boolean isFromMemoryCache,
						boolean isFirstResource) {
					stickerProgressBar.setVisibility(View.GONE);
					StickerMessage currentMessage = (StickerMessage)getTag();
					// Returning true tells Glide not to hand the GIF to the target, so a load
					// started for one sticker code is dropped if the tag now holds a message with
					// another code; with the same code it returns false and the GIF is drawn.
					return !beginMessage.getCode().equals(currentMessage.getCode());
				}
			});
			gifTarget = playGifIntoStickerImageView(builder, maxLoopCount);
		}
	}
	
	@SuppressWarnings("unchecked")
	private Target<GifDrawable> playGifIntoStickerImageView(GifRequestBuilder<File> builder, int maxLoopCount){
		// the drawable target limits how many times the GIF loops
		Target<GifDrawable> target = (Target<GifDrawable>) (Target<?>) new GlideDrawableImageViewTarget(stickerImageView, maxLoopCount);
		// into() starts the request and returns the same target, which the caller stores as
		// gifTarget so it can be cleared later.
		return builder.into(target);
	}
	
	/**
	 * Marks the message as transferring and asks the sticker manager to download the sticker,
	 * keeping the image hidden behind the progress bar meanwhile.
	 */
	private void doDownloadSticker(StickerMessage stickerMessage,
			StickerDto stickerDto) {
		stickerProgressBar.setVisibility(View.VISIBLE);
		stickerImageView.setVisibility(View.INVISIBLE);
		stickerMessage.updateTransferAsTransfering(1);
		CurryManagers.stickerManager.downloadSticker(stickerDto);
	}
	
	
	/**
	 * Binds this view to a message. A pending GIF is cancelled only when the sticker code changes,
	 * and the new message goes into the tag before any lookup, because every asynchronous callback
	 * compares against the tag to see whether its result still belongs here.
	 */
	public void update(final StickerMessage stickerMessage, final Context context, OnLongClickListener onLongClickListener){
		StickerMessage lastStickerMessage = (StickerMessage)getTag();
		// True when nothing was bound before or the sticker code differs; rebinding the same code
		// leaves a running GIF load alone.
		boolean stickerMessageUpdated = 
				lastStickerMessage == null? true:
					(lastStickerMessage.getCode().equals(stickerMessage.getCode())? false:true);
		if(stickerMessageUpdated){
			if(gifTarget != null){
				Glide.clear(gifTarget);
				gifTarget = null;
			}
		}
		setTag(stickerMessage);
		setOnLongClickListener(onLongClickListener);
		// Error states and an in-progress transfer are displayed directly with no lookup; only a
		// message in any other state is resolved to sticker metadata.
		if(!stickerMessage.getTransferState().equals(StickerTransferState.NOT_FOUND)
				&& !stickerMessage.getTransferState().equals(StickerTransferState.NOT_VISIBLE)){
			if(!stickerMessage.getTransferState().equals(StickerTransferState.TRANSFERING)){
				final String stickerCode = stickerMessage.getCode();
				// Local lookup first. When the sticker is found but has no metadata, the message
				// is marked not visible before it is displayed.
				VisibleSticker stickerResult = CurryManagers.stickerManager.findVisibleSticker(stickerCode, false);
				if(stickerResult.isFound()){
					if(stickerResult.getStickerDto() == null){
						stickerMessage.updateTransferAsNotVisible();
					}
					display(context, stickerMessage, stickerResult.getStickerDto());
				} else {
					// Not known locally, so the sticker is fetched from the server in the
					// background, with the default-sized progress box shown while the request
					// runs.
					new RpcAsyncTask<Void, Void, StickerDto>(getContext()) {
						@Override
						protected StickerDto doInBackground(Void... params)
								throws AsyncException, DomainException {
							return CurryManagers.stickerManager.loadVisibleStickerFromServer(context, CurryManagers.pref.getUid(), stickerCode);
						}

						@Override
						protected void onPreExecute() {
							stickerMessage.updateTransferAsTransfering(1);
							display(context, stickerMessage, null);
						}
						
						@Override
						protected void postExecuteSuccess(StickerDto stickerDto) {
							stickerMessage.updateTransferAsReady();
							// The message state is always updated, but the view is redrawn only if
							// its tag is still this same message object.
							if(getTag() == stickerMessage){
								display(context, stickerMessage, stickerDto);
							}
						}
						
						@Override
						protected void postExecuteFail(DomainException e) {
							// Any other DomainException returns the message to ready, so a later
							// update retries the lookup, and only hides the progress.
							if(e instanceof StickerCanNotVisibleException){
								stickerMessage.updateTransferAsNotVisible();
								if(getTag() == stickerMessage){
									display(context, stickerMessage, null);
								}
							} else if(e instanceof StickerNotFoundException) {
								stickerMessage.updateTransferAsNotFound();
								if(getTag() == stickerMessage){
									display(context, stickerMessage, null);
								}
							} else {
								stickerMessage.updateTransferAsReady();
								if(getTag() == stickerMessage){
									stickerProgressBar.setVisibility(View.GONE);
								}
							}
						}

						@Override
						protected void postExecute() {
						}
					}.execute();
				}
			} else {
				display(context, stickerMessage, null);
			}
		} else {
			display(context, stickerMessage, null);
		}
	}
}

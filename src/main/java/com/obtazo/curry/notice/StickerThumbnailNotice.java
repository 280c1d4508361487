/*
 * Builds a notice that shows sticker thumbnails from a StickerThumbnailSystemNoticeDto and
 * serialises it with Jackson. A click opens the sticker shop. Subclasses such as
 * ReactivationStickerNotice reuse the protected creator.
 */
package com.obtazo.curry.notice;

import android.content.Context;
import android.content.Intent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.sticker.StickerShopActivity;

import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class StickerThumbnailNotice extends BaseSystemNotice {
	/**
	 * Uses the DTO's publishTime unchanged, even when it is 0. Thumbnails are decorated through
	 * resolveThumbnailUrls.
	 */
	public static StickerThumbnailNotice create(final StickerThumbnailSystemNoticeDto noticeDto) {
		return new StickerThumbnailNotice(noticeDto.getTitle(), 
				noticeDto.getSystemId(), 
				noticeDto.getPublishTime(), 
				noticeDto.resolveThumbnailUrls(CurryManagers.stickerManager.getImagePathEndDecoration()));
	}
	
	@JsonCreator
	protected StickerThumbnailNotice(
			@JsonProperty("title") final String title,
			@JsonProperty("systemId") final String systemId,
			@JsonProperty("publishTime") final long publishTime,
			@JsonProperty("thumbnailUrls") final List<String> thumbnailUrls) {
		super(title, systemId, publishTime);
		// Keeps publishTime in its own field in addition to passing it to the superclass. The
		// getter below returns this copy, and it is what Jackson writes.
		this.publishTime = publishTime;
		this.thumbnailUrls = thumbnailUrls;
	}
	
	@JsonProperty
	public long getPublishTime() {
		return publishTime;
	}

	@JsonProperty public final List<String> getThumbnailUrls() { return this.thumbnailUrls; }
	
	private final long publishTime;
	private final List<String> thumbnailUrls;
	
	@Override
	public void onNoticeClick(Context context) {
		context.startActivity(new Intent(context, StickerShopActivity.class));
	}
	
}

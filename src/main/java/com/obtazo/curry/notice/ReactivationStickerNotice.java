/*
 * Builds a clickable sticker notice from a ReactivationStickerSystemNoticeDto and round-trips it
 * through Jackson. It reuses the thumbnail handling of StickerThumbnailNotice and adds a package
 * code and product id. A click opens the sticker shop.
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
public class ReactivationStickerNotice extends StickerThumbnailNotice {
	
	/**
	 * A publishTime of 0 in the DTO is replaced by the current wall-clock time, so the notice
	 * always has a nonzero time. Thumbnail URLs are rewritten with the sticker manager's image
	 * path decoration before they are stored.
	 */
	public static ReactivationStickerNotice create(ReactivationStickerSystemNoticeDto noticeDto) {
		return new ReactivationStickerNotice(
				noticeDto.getTitle(),
				noticeDto.getSystemId(),
				noticeDto.getPublishTime() == 0 ? System.currentTimeMillis() : noticeDto.getPublishTime(),
				noticeDto.resolveThumbnailUrls(CurryManagers.stickerManager.getImagePathEndDecoration()),
				noticeDto.getPackageCode(),
				noticeDto.getProductId());
	}
	
	@JsonCreator
	protected ReactivationStickerNotice(
			@JsonProperty("title") String title, 
			@JsonProperty("systemId") String systemId, 
			@JsonProperty("publishTime") long publishTime, 
			@JsonProperty("thumbnailUrls") List<String> thumbnailUrls, 
			@JsonProperty("packageCode") String packageCode, 
			@JsonProperty("productId") String productId) {
		super(title, systemId, publishTime, thumbnailUrls);
		this.packageCode = packageCode;
		this.productId = productId;
	}
	
	@JsonProperty public final String getPackageCode() { return this.packageCode; }
	@JsonProperty public final String getProductId() { return this.productId; }
	
	private final String packageCode;
	private final String productId;
	
	/**
	 * Opens the same StickerShopActivity as the parent class. It does not pass packageCode or
	 * productId to the activity.
	 */
	@Override
	public void onNoticeClick(Context context) {
		context.startActivity(new Intent(context, StickerShopActivity.class));
	}

}

/*
 * Holds the JSON wire form of a sticker thumbnail notice, as read and written by
 * SystemNoticeDtoMapper and turned into a StickerThumbnailNotice by its create method. The fields
 * are final and set only through the Jackson creator. The raw thumbnail list is only reachable
 * through serialisation or the decorated copy from resolveThumbnailUrls.
 */
package com.obtazo.curry.notice;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class StickerThumbnailSystemNoticeDto implements ISystemNoticeDto {
	
	private static final long serialVersionUID = -6285787724920698165L;
	
	private final String title;
	private final String systemId;
	private final long   publishTime;
	private final List<String> thumbnailUrls;

	@JsonCreator
	public StickerThumbnailSystemNoticeDto(
			@JsonProperty("title") final String title,
			@JsonProperty("systemId") final String systemId,
			@JsonProperty("publishTime") final long publishTime,
			@JsonProperty("thumbnailUrls") final List<String> thumbnailUrls) {
		super();
		this.title = title;
		this.systemId = systemId;
		this.publishTime = publishTime;
		this.thumbnailUrls = thumbnailUrls;
	}
	
	@JsonProperty
	public long getPublishTime() {
		return publishTime;
	}
	
	@Override
	@JsonProperty
	public String getSystemId() {
		return this.systemId;
	}
	
	@JsonProperty
    private List<String> getThumbnailUrls() {
		return thumbnailUrls;
	}
	
	@Override
	@JsonProperty
	public String getTitle() {
		return title;
	}
	
	public List<String> resolveThumbnailUrls(final String imageEndPathDecoration) {
		List<String> urls = new ArrayList<String>();
		for (String thumbnailUrl : thumbnailUrls) {
			urls.add(
					thumbnailUrl.replaceFirst("\\.png$", imageEndPathDecoration + "\\.png")
						.replaceFirst("\\.jpg$", imageEndPathDecoration + "\\.jpg"));
		}
		return urls;
	}

	@Override
	public String toString() {
		return "StickerThumbnailSystemNoticeDto [title=" + title + ", systemId=" + systemId
				+ ", publishTime=" + publishTime + ", thumbnailUrls=" + thumbnailUrls + "]";
	}
	
}

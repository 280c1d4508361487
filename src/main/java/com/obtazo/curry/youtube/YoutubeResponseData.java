package com.obtazo.curry.youtube;

import java.util.List;

/**
 * One page of videos from the YouTube API. nextPageToken is null on the last page.
 */
public class YoutubeResponseData {

	private final String nextPageToken;
	private final List<YoutubeVideo> items;

	public YoutubeResponseData(String nextPageToken, List<YoutubeVideo> items) {
		this.nextPageToken = nextPageToken;
		this.items = items;
	}

	public String getNextPageToken() {
		return nextPageToken;
	}

	public List<YoutubeVideo> getItems() {
		return items;
	}
}

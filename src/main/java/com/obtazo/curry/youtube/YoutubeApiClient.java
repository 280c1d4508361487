package com.obtazo.curry.youtube;

import com.fasterxml.jackson.databind.JsonNode;
import com.obtazo.curry.http.AsyncHttpClient;
import com.obtazo.curry.http.CurryHttpResult;
import com.obtazo.curry.util.ClientObjectMappers;
import com.obtazo.future.IFuture;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Client of the YouTube Data API v3 (search, most popular videos of a category) and of YouTube's
 * search suggestions. Calls run on the AsyncHttpClient's API thread.
 */
public class YoutubeApiClient {

	public static final String DATA_API_URL = "https://www.googleapis.com";
	public static final String SUGGEST_URL = "https://suggestqueries.google.com";

	/**
	 * The app's Google API key. Its value is not part of this source tree.
	 */
	private static final String API_KEY = "";

	/**
	 * The feeds of the picker's tabs; the id is YouTube's video category, null for all categories.
	 */
	public enum Category {
		All(null), Sports("17"), Music("10"), Film("1"), Gaming("20");

		private final String videoCategoryId;

		Category(String videoCategoryId) {
			this.videoCategoryId = videoCategoryId;
		}
	}

	private final AsyncHttpClient asyncHttpClient;

	public YoutubeApiClient(AsyncHttpClient asyncHttpClient) {
		this.asyncHttpClient = asyncHttpClient;
	}

	/**
	 * A set system property "curry.youtube.urlPrefix" (e.g. a local stand-in) replaces both hosts.
	 */
	private static String urlOf(String host, String path) {
		return System.getProperty("curry.youtube.urlPrefix", host) + path;
	}

	/**
	 * pageToken null asks for the first page.
	 */
	public IFuture<YoutubeResponseData> searchVideos(String query, String pageToken, int maxResults) {
		List<NameValuePair> params = pageParams(pageToken, maxResults);
		params.add(new BasicNameValuePair("q", query));
		params.add(new BasicNameValuePair("type", "video"));
		return asyncHttpClient.get(urlOf(DATA_API_URL, "/youtube/v3/search"), params, Collections.<String, String>emptyMap())
				.map(result -> toResponseData(readJson(result), true));
	}

	public IFuture<YoutubeResponseData> getStandardFeed(Category category, String pageToken, int maxResults) {
		List<NameValuePair> params = pageParams(pageToken, maxResults);
		params.add(new BasicNameValuePair("chart", "mostPopular"));
		if (category.videoCategoryId != null) {
			params.add(new BasicNameValuePair("videoCategoryId", category.videoCategoryId));
		}
		return asyncHttpClient.get(urlOf(DATA_API_URL, "/youtube/v3/videos"), params, Collections.<String, String>emptyMap())
				.map(result -> toResponseData(readJson(result), false));
	}

	/**
	 * The suggested queries for what the user has typed so far.
	 */
	public IFuture<List<String>> getSuggestions(String query) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("client", "firefox"));
		params.add(new BasicNameValuePair("ds", "yt"));
		params.add(new BasicNameValuePair("q", query));
		return asyncHttpClient.get(urlOf(SUGGEST_URL, "/complete/search"), params, Collections.<String, String>emptyMap())
				.map(result -> {
					// The answer is [query, [suggestion, ...]].
					List<String> suggestions = new ArrayList<String>();
					for (JsonNode suggestion : readJson(result).path(1)) {
						suggestions.add(suggestion.asText());
					}
					return suggestions;
				});
	}

	private static List<NameValuePair> pageParams(String pageToken, int maxResults) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("part", "snippet"));
		params.add(new BasicNameValuePair("maxResults", String.valueOf(maxResults)));
		if (pageToken != null) {
			params.add(new BasicNameValuePair("pageToken", pageToken));
		}
		params.add(new BasicNameValuePair("key", API_KEY));
		return params;
	}

	private static JsonNode readJson(CurryHttpResult result) throws IOException {
		if (!result.isValidWithContent()) {
			throw new IOException("youtube api failed: " + result.getContent());
		}
		return ClientObjectMappers.getSimple().readTree(result.getContent());
	}

	/**
	 * A search item carries its video id in id.videoId, a video item in id itself.
	 */
	private static YoutubeResponseData toResponseData(JsonNode answer, boolean searchResult) {
		List<YoutubeVideo> videos = new ArrayList<YoutubeVideo>();
		for (JsonNode item : answer.path("items")) {
			YoutubeVideo video = new YoutubeVideo();
			video.setId(searchResult ? item.path("id").path("videoId").asText() : item.path("id").asText());
			video.setTitle(item.path("snippet").path("title").asText());
			videos.add(video);
		}
		return new YoutubeResponseData(answer.path("nextPageToken").asText(null), videos);
	}
}

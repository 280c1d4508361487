package com.obtazo.curry.util;

import com.fasterxml.jackson.databind.JsonNode;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the bit.ly v3 shorten API: GET BITLY_API_URL/v3/shorten?login=…&apiKey=…&longUrl=…&format=json,
 * answered by {"status_code":200,"status_txt":"OK","data":{"url":"http://bit.ly/…",…}}. Blocking;
 * callers run it off the main thread and keep the long URL when it throws.
 */
public class BitlyService {

	public static final String BITLY_API_URL = "https://api-ssl.bitly.com";

	/**
	 * The app's bit.ly account. Its credentials are not part of this source tree.
	 */
	private static final String LOGIN = "";
	private static final String API_KEY = "";

	private static final int TIMEOUT_MILLIS = 20000;

	/**
	 * Throws IOException on a network error, a non-200 status_code or an answer without data.url.
	 */
	public String getShortUrl(String longUrl) throws IOException {
		// A set system property "curry.bitly.apiUrl" (e.g. a local stand-in) replaces BITLY_API_URL.
		String url = System.getProperty("curry.bitly.apiUrl", BITLY_API_URL) + "/v3/shorten?login=" + URLEncoder.encode(LOGIN, "UTF-8")
				+ "&apiKey=" + URLEncoder.encode(API_KEY, "UTF-8")
				+ "&longUrl=" + URLEncoder.encode(longUrl, "UTF-8")
				+ "&format=json";
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		InputStream in = null;
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("bitly http response code:" + connection.getResponseCode());
			}
			in = connection.getInputStream();
			JsonNode answer = ClientObjectMappers.getSimple().readTree(IOUtils.toString(in, "UTF-8"));
			if (answer.path("status_code").asInt() != 200) {
				throw new IOException("bitly status:" + answer.path("status_code").asInt() + " " + answer.path("status_txt").asText());
			}
			String shortUrl = answer.path("data").path("url").asText(null);
			if (shortUrl == null || shortUrl.isEmpty()) {
				throw new IOException("bitly answer without data.url");
			}
			return shortUrl;
		} finally {
			IOUtils.closeQuietly(in);
			connection.disconnect();
		}
	}
}

/*
 * Checks how RequestBuilder with a UrlPrefixComposer forms Volley requests: the URL is the prefix
 * from createUrlPrefix plus the path. For GET the params are URL-encoded into a query sorted by
 * key, and for POST they go into a form body instead.
 */
package com.obtazo.volley.request;

import static org.junit.Assert.assertEquals;

import com.android.volley.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class UrlPrefixComposerTest {

	/**
	 * Returns the same prefix whatever the RequestInfo, so the URLs below are fully predictable.
	 */
	private static final UrlComposer COMPOSER = new UrlPrefixComposer() {
		@Override
		protected String createUrlPrefix(RequestInfo requestInfo) {
			return "https://rpc.example/rpc-api";
		}
	};

	private static RequestBuilder builder() {
		// The params are added out of key order to show sorting, and the value covers a space
		// (becomes +), & and = (escaped), and ü (its UTF-8 bytes, %C3%BC).
		return new RequestBuilder(null, false).withUrlComposer(COMPOSER)
				.withPath("/forumService/search")
				.withAddParam("q", "a b&c=ü")
				.withAddParam("boardId", 42);
	}

	@Test
	public void getCarriesTheParamsEncodedInTheQuerySortedByKey() {
		Request<?> request = (Request<?>) builder().build(String.class);
		assertEquals("https://rpc.example/rpc-api/forumService/search?boardId=42&q=a+b%26c%3D%C3%BC", request.getUrl());

		Request<?> noParams = (Request<?>) new RequestBuilder(null, false).withUrlComposer(COMPOSER)
				.withPath("/forumService/list").build(String.class);
		// With no params the URL has no "?".
		assertEquals("https://rpc.example/rpc-api/forumService/list", noParams.getUrl());
	}

	@Test
	public void postCarriesNoParamsInTheUrl() throws Exception {
		Request<?> request = (Request<?>) builder().withHttpPost().build(String.class);
		// The POST URL stops at the path, and the body holds the same sorted, encoded pairs.
		assertEquals("https://rpc.example/rpc-api/forumService/search", request.getUrl());
		// Volley ends every form param with '&'
		assertEquals("boardId=42&q=a+b%26c%3D%C3%BC&", new String(request.getBody(), StandardCharsets.UTF_8));
	}
}

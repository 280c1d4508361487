/*
 * Makes three redeem calls through rpcRestClient.executeWithFuture, which returns an IFuture
 * rather than a direct result. Unlike the other services, nothing here catches or translates
 * exceptions, so failures are left to whoever consumes the future. redeem posts an event ID and
 * locale. The two list calls send locale and filter parameters and read the response as a generic
 * list through a Jackson TypeReference.
 */
package com.obtazo.curry.client.service;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.curry.model.forum.ForumCountry;
import com.obtazo.curry.model.redeem.RedeemedItemDto;
import com.obtazo.curry.model.redeem.UserRedeemEventDto;
import com.obtazo.future.IFuture;
import com.obtazo.util.ClientPlatform;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

import java.util.List;

public class RedeemService {

	private final RpcRestClient rpcRestClient;

	public RedeemService(RpcRestClient rpcRestClient) {
		this.rpcRestClient = rpcRestClient;
	}

	public IFuture<RedeemedItemDto> redeem(final String redeemEventId, final String javaLocale) {
		return rpcRestClient.executeWithFuture(new RpcRestClient.RequestConfig<RedeemedItemDto>() {
			@Override
			public Requestable<RedeemedItemDto> config(RequestBuilder builder) {
				// Sent as a POST with redeemEventId and javaLocale as request parameters.
				return builder.withHttpPost()
						.withPath("/redeemService/redeem")
						.withAddParam("redeemEventId", redeemEventId)
						.withAddParam("javaLocale", javaLocale)
						.build(RedeemedItemDto.class);
			}
		});
	}

	public IFuture<List<UserRedeemEventDto>> listPublishedEvents(final ForumCountry forumCountry, final String javaLocale) {
		return rpcRestClient.executeWithFuture(new RpcRestClient.RequestConfig<List<UserRedeemEventDto>>() {
			@Override
			public Requestable<List<UserRedeemEventDto>> config(RequestBuilder builder) {
				return builder
						.withPath("/redeemService/listPublishedEvents")
						.withAddParam("clientPlatform", ClientPlatform.ANDROID.name())
						.withAddParam("forumCountry", forumCountry)
						.withAddParam("javaLocale", javaLocale)
						.build(new TypeReference<List<UserRedeemEventDto>>() {
						});
			}
		});
	}
	
	/**
	 * startRedeemedTime may be null and is passed through unchanged, together with size, as the
	 * listing's starting point and page size.
	 */
	public IFuture<List<UserRedeemEventDto>> listRedeemedItems(@Nullable final String startRedeemedTime, final int size, final String javaLocale) {
		return rpcRestClient.executeWithFuture(new RpcRestClient.RequestConfig<List<UserRedeemEventDto>>() {
			@Override
			public Requestable<List<UserRedeemEventDto>> config(RequestBuilder builder) {
				return builder
						.withPath("/redeemService/listRedeemedItems")
						.withAddParam("startRedeemedTime", startRedeemedTime)
						.withAddParam("size", size)
						.withAddParam("javaLocale", javaLocale)
						.build(new TypeReference<List<UserRedeemEventDto>>() {
						});
			}
		});
	}

}

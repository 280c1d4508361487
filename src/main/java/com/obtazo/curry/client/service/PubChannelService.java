/*
 * Subscribes to and unsubscribes from pub channels through two POST calls on the shared
 * RpcRestClient, both mapped to Void. subscribeFromUrl lets PubChannelSubscribeException through
 * to the caller, while any other domain failure in either call becomes a new SyntaxErrorException.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.client.SyntaxErrorException;
import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.model.PubChannelSubscribeException;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

public class PubChannelService {

	private final RpcRestClient rpcRestClient;

	public PubChannelService(RpcRestClient rpcRestClient) {
		this.rpcRestClient = rpcRestClient;
	}
	
	/**
	 * The URL is passed as-is in the "rawUrl" parameter, and no parsing or checking happens on
	 * this side.
	 */
	public void subscribeFromUrl(final String rawUrl) throws PubChannelSubscribeException, AsyncException {
		try {
			rpcRestClient.execute(new RpcRestClient.RequestConfig<Void>() {
				@Override
				public Requestable<Void> config(RequestBuilder builder) {
					return builder.withHttpPost()
							.withPath("/pubChannelService/subscribeFromUrl")
							.withAddParam("rawUrl", rawUrl)
							.build(Void.class);
				}
			});
		} 
		catch (PubChannelSubscribeException e) {
			// Rethrown before the broader catch so subscription failures keep their own type
			// instead of being turned into SyntaxErrorException.
			throw e;
		}
		catch (DomainException e) {
			throw new SyntaxErrorException();
		}
	}
	
	public void unsubscribe(final String subscriberUid, final String broadcasterUid) throws AsyncException {
		try {
			rpcRestClient.execute(new RpcRestClient.RequestConfig<Void>() {
				@Override
				public Requestable<Void> config(RequestBuilder builder) {
					// The request carries broadcasterUid as its only parameter.
					return builder.withHttpPost()
							.withPath("/pubChannelService/unsubscribe")
							.withAddParam("broadcasterUid", broadcasterUid)
							.build(Void.class);
				}
			});
		} 
		catch (DomainException e) {
			throw new SyntaxErrorException();
		}
	}
	
}

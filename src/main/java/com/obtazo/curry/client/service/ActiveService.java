/*
 * Sends the device's operating system, version, phone model, locale and client version to the
 * server in one POST request, returning a future with no result value.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.future.IFuture;

public class ActiveService {

	private final RpcRestClient rpcRestClient;

	public ActiveService(RpcRestClient rpcRestClient) {
		this.rpcRestClient = rpcRestClient;
	}

	public IFuture<Void> submitActivation(String osType, String osVersion,
			String phoneModel, String javaLocale, String clientVersion) {
		// Each argument is passed through as a request parameter as given; nothing is checked or
		// defaulted here.
		return rpcRestClient.executeWithFuture(b -> b
				.withHttpPost()
				.withPath("/activeService/submitActivation")
				.withAddParam("osType", osType)
				.withAddParam("osVersion", osVersion)
				.withAddParam("phoneModel", phoneModel)
				.withAddParam("javaLocale", javaLocale)
				.withAddParam("clientVersion", clientVersion)
				.build(Void.class));
	}

}

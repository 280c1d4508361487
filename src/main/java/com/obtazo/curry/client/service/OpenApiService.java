/*
 * Makes four calls to the openApiService endpoints, each by handing rpcRestClient.execute an
 * anonymous RequestConfig that sets the method, path and parameters and names the type to map the
 * response into. authorizeApp returns the app for a key and signature. connect trades an app ID
 * and a device ID for a user access token. disconnectDevice posts the same two values and returns
 * nothing. getApp fetches one app by ID. Domain failures become SyntaxErrorException, except that
 * authorizeApp passes its key and signature exceptions through.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.client.SyntaxErrorException;
import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.model.InvalidOpenApiAppKeyException;
import com.obtazo.curry.model.InvalidOpenApiAppSignatureException;
import com.obtazo.curry.model.openapi.OpenApiAppDto;
import com.obtazo.curry.model.openapi.OpenApiUserAccessTokenDto;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

public class OpenApiService {

	private final RpcRestClient rpcRestClient;

	public OpenApiService(RpcRestClient rpcRestClient) {
		this.rpcRestClient = rpcRestClient;
	}

	/**
	 * Both values travel as request parameters on a POST to the Android-specific authorize path.
	 */
	public OpenApiAppDto authorizeApp(final String appKey, final String signature) throws AsyncException,
			InvalidOpenApiAppSignatureException, InvalidOpenApiAppKeyException {
		try {

			OpenApiAppDto result = rpcRestClient.execute(new RpcRestClient.RequestConfig<OpenApiAppDto>() {
				@Override
				public Requestable<OpenApiAppDto> config(RequestBuilder builder) {
					return builder.withHttpPost().withPath("/openApiService/authorizeAndroidApp")
							.withAddParam("appKey", appKey).withAddParam("signature", signature).build(OpenApiAppDto.class);
				}
			});
			return result;
		} catch (InvalidOpenApiAppSignatureException e) {
			throw e;
		} catch (InvalidOpenApiAppKeyException e) {
			throw e;
		} catch (DomainException e) {
			throw new SyntaxErrorException();
		}
	}

	/**
	 * The device ID is sent under the parameter name "uniqueDeviceId", not the Java argument name.
	 */
	public OpenApiUserAccessTokenDto connect(final String openApiAppId, final String appUniqueDeviceId) throws AsyncException {
		try {
			OpenApiUserAccessTokenDto result = rpcRestClient.execute(new RpcRestClient.RequestConfig<OpenApiUserAccessTokenDto>() {
				@Override
				public Requestable<OpenApiUserAccessTokenDto> config(RequestBuilder builder) {
					return builder.withHttpPost().withPath("/openApiService/connect").withAddParam("openApiAppId", openApiAppId)
							.withAddParam("uniqueDeviceId", appUniqueDeviceId).build(OpenApiUserAccessTokenDto.class);
				}
			});
			return result;

		} catch (DomainException e) {
			throw new SyntaxErrorException();
		}
	}
	
	/**
	 * Takes the same two parameters as connect but maps the response to Void, so success is
	 * signalled only by no exception being thrown.
	 */
	public void disconnectDevice(final String openApiAppId, final String appUniqueDeviceId) throws AsyncException {
		try {
			rpcRestClient.execute(new RpcRestClient.RequestConfig<Void>() {
				@Override
				public Requestable<Void> config(RequestBuilder builder) {
					return builder.withHttpPost().withPath("/openApiService/disconnectDevice").withAddParam("openApiAppId", openApiAppId)
							.withAddParam("uniqueDeviceId", appUniqueDeviceId).build(Void.class);
				}
			});

		} catch (DomainException e) {
			throw new SyntaxErrorException();
		}
	}
	
	public OpenApiAppDto getApp(final String openApiAppId) throws AsyncException {
		try {
			OpenApiAppDto result = rpcRestClient.execute(new RpcRestClient.RequestConfig<OpenApiAppDto>() {
				@Override
				public Requestable<OpenApiAppDto> config(RequestBuilder builder) {
					// It is the only call in this class that sets a GET method explicitly, and it
					// uses the builder's no-cache GET variant.
					return builder.withHttpGetNoCache()
							.withPath("/openApiService/getApp")
							.withAddParam("openApiAppId", openApiAppId).build(OpenApiAppDto.class);
				}
			});
			return result;

		} catch (DomainException e) {
			throw new SyntaxErrorException();
		}
	}
	
}

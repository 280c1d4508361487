/*
 * Posts JSON bodies to two purchase endpoints. limitedTimeOfferSticker sends a product ID and
 * returns a boolean read through SingleWrapperMapper. purchaseViaGooglePlayV3 submits Google Play
 * in-app signed data and its signature and returns the purchase result. The static rpcAlwaysFails
 * flag sends the sticker call to a different path, but only in builds not signed as release.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.BuildConfig;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.client.SyntaxErrorException;
import com.obtazo.curry.client.mapper.SingleWrapperMapper;
import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.model.InAppBillingSignatureException;
import com.obtazo.curry.model.purchase.GooglePlayPurchaseResultDto;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

import java.util.HashMap;

public class PurchaseService {

	private final RpcRestClient rpcRestClient;
	/**
	 * Static and mutable, so setting it affects every PurchaseService instance, and it is ignored
	 * whenever BuildConfig.SIGNED_AS_RELEASE is true.
	 */
	public static boolean rpcAlwaysFails = false;
	
	public PurchaseService(RpcRestClient rpcRestClient) {
		this.rpcRestClient = rpcRestClient;
	}
	
	public boolean limitedTimeOfferSticker(final String productId) throws AsyncException {
		try {
			// Both branches build the same body {"productId": productId} and differ only in the
			// path. For example, flag true in a non-release build picks the underscore-suffixed
			// path, and a release build always takes the else branch whatever the flag holds.
			if (rpcAlwaysFails && !BuildConfig.SIGNED_AS_RELEASE) {
				return rpcRestClient.execute(new RpcRestClient.RequestConfig<Boolean>() {
					@Override
					public Requestable<Boolean> config(RequestBuilder builder) {
						HashMap<String, Object> entry = new HashMap<String, Object>();
						entry.put("productId", productId);
						// The response goes through SingleWrapperMapper instead of a class
						// literal, and the Boolean it yields is unboxed on return, so a null
						// result would throw NullPointerException.
						return builder.withPath("/purchaseService/limitedTimeOfferSticker_____").withHttpPost().withJsonBody(entry).build(new SingleWrapperMapper());	
					}
				});
			}
			else {
				return rpcRestClient.execute(new RpcRestClient.RequestConfig<Boolean>() {
					@Override
					public Requestable<Boolean> config(RequestBuilder builder) {
						HashMap<String, Object> entry = new HashMap<String, Object>();
						entry.put("productId", productId);
						// This is the path used in every case except the flagged non-release one
						// above.
						return builder.withPath("/purchaseService/limitedTimeOfferSticker").withHttpPost().withJsonBody(entry).build(new SingleWrapperMapper());	
					}
				});
			}
		} 
		catch (DomainException e) {
			throw new SyntaxErrorException();
		}
	}
	
	
	@SuppressWarnings("unchecked")
	public GooglePlayPurchaseResultDto purchaseViaGooglePlayV3(final String inappSignedData, final String inappSignature) throws InAppBillingSignatureException,
			AsyncException {
		try {
			return rpcRestClient.execute(new RpcRestClient.RequestConfig<GooglePlayPurchaseResultDto>() {
				@Override
				public Requestable<GooglePlayPurchaseResultDto> config(RequestBuilder builder) {
					// Both values go in the JSON body rather than as request parameters.
					HashMap<String, Object> entry = new HashMap<String, Object>();
					entry.put("inappSignature", inappSignature);
					entry.put("inappSignedData", inappSignedData);
					return builder.withPath("/purchaseService/purchaseViaGooglePlayV3").withHttpPost().withJsonBody(entry)
							.build(GooglePlayPurchaseResultDto.class);
				}
			});
		} catch (DomainException e) {
			// Only the signature exception is passed on with its own type, and every other
			// DomainException becomes a new SyntaxErrorException.
			if (e instanceof InAppBillingSignatureException) {
				throw (InAppBillingSignatureException) e;
			} else {
				throw new SyntaxErrorException();
			}
		}
	}
	
}

/*
 * Coordinates purchase requests between the remote PurchaseService and the BroadcastManager. A
 * limited-time sticker offer goes to the service and is broadcast only when the service accepts
 * it. Google Play purchases pass their signed data and signature to the service's V3 call, and the
 * single result is wrapped in a list. Starting a purchase broadcasts the start and returns a
 * sticker developer payload with no recipient.
 */
package com.obtazo.curry.purchase.model;

import com.obtazo.curry.android.BroadcastManager;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.client.service.PurchaseService;
import com.obtazo.curry.model.InAppBillingSignatureException;
import com.obtazo.curry.model.PurchaseDuplicateException;
import com.obtazo.curry.model.purchase.DeveloperPayload;
import com.obtazo.curry.model.purchase.GooglePlayPurchaseResultDto;
import com.obtazo.curry.model.purchase.ProductType;
import com.obtazo.curry.util.Logger;

import java.util.Arrays;
import java.util.List;

public class PurchaseManager
{
	private final static Logger logger = Logger.getInstance(PurchaseManager.class);

	private final PurchaseService purchaseService;
	private final BroadcastManager broadcastManager;

	public PurchaseManager(PurchaseService purchaseService, BroadcastManager broadcastManager)
	{
		this.purchaseService = purchaseService;
		this.broadcastManager = broadcastManager;

	}

	public boolean limitedTimeOfferSticker(String productId) throws AsyncException
	{
		logger.debug("limitedTimeOfferSticker: " + productId);
		// If the service throws AsyncException, nothing is broadcast. A false result is returned
		// without any broadcast.
		final boolean ok = purchaseService.limitedTimeOfferSticker(productId);
		if (ok)
		{
			this.broadcastManager.broadcastStickerLimitedTimeOfferSuccess(productId);
		}
		return ok;
	}

	public List<GooglePlayPurchaseResultDto> purchaseViaGooglePlay(String signedData, String signature) throws AsyncException, InAppBillingSignatureException, PurchaseDuplicateException
	{
		final GooglePlayPurchaseResultDto gResult = purchaseService.purchaseViaGooglePlayV3(signedData, signature);
		// Arrays.asList gives a fixed-size list holding one element, so callers cannot add to it
		// or remove from it.
		final List<GooglePlayPurchaseResultDto> list = Arrays.asList(gResult);
		return list;
	}

	public DeveloperPayload startPurchasingViaGooglePlay(String productId)
	{
		// The recipient is always null here, so the broadcast recipient list holds one null
		// element and the payload carries a null recipient.
		final String to = null;
		logger.debug("startPurchasing via Google Play: " + productId + " to " + to);
		final List<String> productIds = Arrays.asList(productId);
		final List<String> recipientUserIds = Arrays.asList(to);
		this.broadcastManager.broadcastStickerPurchaseStarted(productIds, recipientUserIds);
		return new DeveloperPayload(ProductType.STICKER, to);
	}

}

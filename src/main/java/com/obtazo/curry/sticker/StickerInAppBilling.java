/*
 * Connects Google Play in-app billing for stickers with the app's purchase server. The constructor
 * starts the billing helper setup. getIabHelper hands out the helper according to the setup state
 * and queues any request made before setup finishes. Purchases come either from a launched
 * purchase flow or from recovery that queries the Play inventory, and both paths send the signed
 * purchase data to the server through doRpcPurchase, which retries network failures. Successful
 * server results lead insertNotices to fetch sticker details, track analytics and create purchase
 * notices, while the owner calls destroy to dispose the helper and forwards activity results
 * through handleActivityResult.
 */
package com.obtazo.curry.sticker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.iab.IabHelper;
import com.obtazo.curry.iab.Purchase;
import com.obtazo.curry.json.SimpleJsonMapper;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.model.InAppBillingSignatureException;
import com.obtazo.curry.model.purchase.DeveloperPayload;
import com.obtazo.curry.model.purchase.GooglePlayPurchaseResultDto;
import com.obtazo.curry.model.purchase.ResultType;
import com.obtazo.curry.model.sticker.StickerItemDto;
import com.obtazo.curry.notice.PurchasedNotice;
import com.obtazo.curry.util.Logger;
import com.obtazo.curry.util.RpcAsyncTask;
import com.obtazo.future.Completer;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class StickerInAppBilling {
    /**
     * Highest retryCount that still schedules a retry; a network failure at this count makes
     * doRpcPurchase give up.
     */
    private static final int PURCHASE_RPC_RETRY_COUNT_MAX = 3;
    /**
     * Seconds of delay per retry step: the wait before the next attempt is retryCount times this
     * factor times 1000 ms, so retryCount 2 waits 20000 ms.
     */
    private static final int PURCHASE_RPC_RETRY_INTERVAL_FACTOR = 10;

    private static final Logger debugLogger = Logger.getInstance(StickerInAppBilling.class);

    private Context applicationContext;
    /**
     * Set to SUCCESS or FAIL when setup reports and to DISPOSED by destroy; getIabHelper and
     * handleActivityResult branch on it.
     */
    private State state = State.STARTING;

    private IabHelper helper;
    // completers waiting for the setup of the helper to finish
    private List<Completer<IabHelper>> pendingGetIabHelpers = new ArrayList<>();
    private Handler handler = new Handler();

    public StickerInAppBilling(Context context) {
        this.applicationContext = context.getApplicationContext();
        this.helper = new IabHelper(applicationContext, null);
        // The setup callback settles every completer queued by getIabHelper while state was
        // STARTING, either with the helper on success or with an IllegalStateException on failure.
        helper.startSetup(result -> {
            if (!result.isSuccess()) {
                this.state = State.FAIL;
                for (Completer<IabHelper> future : pendingGetIabHelpers) {
                    future.completeError(new IllegalStateException("not supported"));
                }
            } else {
                this.state = State.SUCCESS;
                for (Completer<IabHelper> future : pendingGetIabHelpers) {
                    future.complete(helper);
                }
            }
            // Cleared after settling, so later calls are answered directly from the new state
            // instead of being queued.
            pendingGetIabHelpers.clear();
        });
    }

    /**
     * Any error from getIabHelper, including the FAIL and DISPOSED cases, becomes false rather
     * than a failed future; a request made during STARTING resolves once setup finishes.
     */
    public IFuture<Boolean> checkInAppBillingSupport() {
        return this.getIabHelper()
            .map(helper -> helper != null)
            .mapError(Exception.class, ex -> false);
    }

    private IFuture<IabHelper> getIabHelper() {
        IFuture<IabHelper> result;
        // STARTING defers the answer by queueing a completer; FAIL falls to the default branch and
        // reports unsupported billing, while DISPOSED gets its own exception type so callers can
        // skip it quietly.
        switch (state) {
            case STARTING:
                Completer<IabHelper> completer = Futures.createCompleter();
                pendingGetIabHelpers.add(completer);
                result = completer.getFuture();
                break;
            case SUCCESS:
                result = Futures.value(helper);
                break;
            case DISPOSED:
                result = Futures.error(new IabHelperDisposedException());
                break;
            default:
                result = Futures.error(new IllegalStateException("not supported"));
                break;
        }
        return result;
    }

    public IFuture<Void> launchPurchaseFlow(Activity activity, final StickerItemDto itemDto) {
        // The payload object from the purchase manager goes to Google Play as JSON developer
        // payload, and its receiver uid is read back by extractToFieldInPayload when the server or
        // the inventory returns that payload.
        DeveloperPayload dev = CurryManagers.purchaseManager.startPurchasingViaGooglePlay(itemDto.getProductId());
        final String sku = itemDto.getProductId();
        String payload = SimpleJsonMapper.getInstance().encode(dev);
        final String to = dev.getReceiverUid();
        // The returned future covers getting the helper and launching the flow; the server RPC
        // started in the result callback is not chained into it, so its outcome arrives only
        // through broadcasts.
        return this.getIabHelper()
            .consume(helper -> helper.launchPurchaseFlow(activity, sku, 0, (result, info) -> {
                if (result.isSuccess()) {
                    // A fresh purchase starts at retryCount 0, so network failures allow up to
                    // four RPC attempts, with waits of 0, 10 and 20 seconds between them.
                    doRpcPurchase(info.getOriginalJson(), info.getSignature(), Arrays.asList(sku), Arrays.asList(to), 0);
                } else {
                    // The -1005 response only changes the log message; every unsuccessful result,
                    // cancel or not, broadcasts a purchase cancel for the item and receiver.
                    if (result.getResponse() == -1005) {
                        debugLogger.debug("user cancel google play purchase:" + sku);
                    } else {
                        debugLogger.debug("google play purchase failed, " + result.getMessage() + ", abort:" + sku);
                    }
                    CurryManagers.broadcastManager.broadcastStickerPurchaseCanceled(Arrays.asList(sku), Arrays.asList(to));
                }
            }, payload))
            .consumeError(IabHelperDisposedException.class, ex -> {
                // A disposed helper is swallowed with a warning; other errors still fail the
                // returned future.
                debugLogger.warn("iabHelper disposed, skip launchPurchaseFlow");
            });
    }

    public IFuture<Integer> tryRecoverAllPurchaseFromGoogleInventory() {
        // Every purchase in the inventory is resent to the server, whether or not the server
        // already has it.
        return this.getIabHelper()
            .flatMap(iabHelper -> Futures.async(() -> iabHelper.queryInventory(false, null)))
            .map(inv -> inv.getAllPurchases())
            .flatMap(purchases -> {
                List<IFuture<Void>> futures = new ArrayList<>();
                for (Purchase p : purchases) {
                    // Recovery starts at retryCount 2, so a network failure gets one retry after
                    // 20 seconds before the give-up broadcast.
                    futures.add(this.doRpcPurchase(p.getOriginalJson(), p.getSignature(), Arrays.asList(p.getSku()), Arrays.asList(extractToFieldInPayload(p.getDeveloperPayload())), 2));
                }
                // The resulting count is the number of RPC futures waited on, one per inventory
                // purchase.
                return Futures.wait(futures.toArray(new IFuture[0])).map(all -> all.size());
            })
            .consumeError(IabHelperDisposedException.class, ex -> {
                debugLogger.warn("iabHelper disposed, return no purchase in google play");
            });
    }

    public void tryRecoverPurchasedStickerItem(StickerItemDto itemDto) {
        // Items that cannot be bought or have no product id have nothing to look up in Google
        // Play, so recovery stops before touching the helper.
        if (!itemDto.isCanBuy() || StringUtils.isBlank(itemDto.getProductId())) {
            return;
        }
        findPurchaseInGooglePlay(itemDto)
            .flatMap(p -> {
                // Three cases end without an RPC: no purchase found (a disposed helper also yields
                // null here), a purchase state other than 0, or an item the server already marks
                // as purchased.
                if (p == null) {
                    debugLogger.debug("no purchase " + itemDto.getProductId() + " in google play, skip recovery");
                    return Futures.value(null);
                } else if (p.getPurchaseState() != 0) {
                    debugLogger.warn("google purchase state for " + itemDto.getProductId() + " is not purchase, skip recovery. actual state:" + p.getPurchaseState());
                    return Futures.value(null);
                } else {
                    if (itemDto.isPurchased()) {
                        debugLogger.debug("purchase state consistent between google play and curry server. no recovery required:" + itemDto.getProductId());
                        return Futures.value(null);
                    } else {
                        debugLogger.info("lost purchase detected: " + itemDto.getProductId() + " in google play, starting recovery in curry server");
                        // Only a Play purchase that the server does not mark as purchased is
                        // resent, starting at retryCount 0 like a fresh purchase.
                        return doRpcPurchase(p.getOriginalJson(), p.getSignature(), Arrays.asList(p.getSku()), Arrays.asList(extractToFieldInPayload(p.getDeveloperPayload())), 0);
                    }
                }
            })
            .consumeError(Exception.class, ex -> {
                // Any failure, including a failed helper setup or an RPC that ends in a
                // DomainException, is logged and dropped, since the method returns nothing.
                debugLogger.error("Could not reach google play v3 for recovery, abort", ex);
            });
    }

    private IFuture<Purchase> findPurchaseInGooglePlay(final StickerItemDto itemDto) {
        // Disposal is mapped to a null purchase so the caller treats it as not owned; other errors
        // pass through to the caller.
        return this.getIabHelper()
                .flatMap(iabHelper -> Futures.async(() -> iabHelper.queryInventory(false, null)))
                .map(inv -> inv.getPurchase(itemDto.getProductId()))
                .mapError(IabHelperDisposedException.class, ex -> {
                    debugLogger.warn("iabHelper disposed, return no purchase in google play");
                    return null;
                });
    }

    private String extractToFieldInPayload(final String payloadString) {
        DeveloperPayload payload = null;
        try {
            // A decode IOException is logged and leaves payload null.
            payload = SimpleJsonMapper.getInstance().decode(payloadString, DeveloperPayload.class);
        } catch (IOException e) {
            debugLogger.error("could not decode developer payload, ignore.", e);
        }
        // Returns the receiver uid, or an empty string when decoding gave no payload or the uid is
        // blank, so the receiver lists never hold null.
        return payload != null ? (StringUtils.isBlank(payload.getReceiverUid()) ? "" : payload.getReceiverUid()) : "";
    }

    private IFuture<Void> doRpcPurchase(final String signedData, final String signature, final List<String> productIds, final List<String> tos, final int retryCount) {
        // The task callbacks below settle this completer, and the retry chain is attached to its
        // future after execute.
        final Completer<Void> completer = Futures.createCompleter();
        // Each retry calls this method again, so the started broadcast is sent once per attempt.
        CurryManagers.broadcastManager.broadcastStickerPurchaseRpcStarted(productIds);
        new RpcAsyncTask<Void, Void, List<GooglePlayPurchaseResultDto>>(applicationContext) {
            @Override
            protected List<GooglePlayPurchaseResultDto> doInBackground(Void... arg0) throws AsyncException, DomainException {
                // Runs in the background task; an AsyncException or DomainException thrown here
                // reaches the matching postExecuteFail overload.
                return CurryManagers.purchaseManager.purchaseViaGooglePlay(signedData, signature);
            }

            @Override
            protected void postExecute() {
            }

            @Override
            protected void postExecuteFail(AsyncException e) {
                debugLogger.debug("purchaseViaGooglePlay: AsyncException");
                completer.completeError(e);
            }

            @Override
            protected void postExecuteFail(DomainException e) {
                // Signature failures are logged as errors. Every DomainException fails the future
                // and is not retried, because only AsyncException has a retry handler.
                if (e instanceof InAppBillingSignatureException) {
                    debugLogger.error("purchaseViaGooglePlay", e);
                }
                completer.completeError(e);
            }

            @Override
            protected void postExecuteSuccess(List<GooglePlayPurchaseResultDto> purchaseResults) {
                List<String> purchaseProductIds = new ArrayList<>();
                List<String> purchaseTos = new ArrayList<>();
                List<String> notPurchasedProductIds = new ArrayList<>();
                List<String> notPurchasedTos = new ArrayList<>();
                List<GooglePlayPurchaseResultDto> successPurchaseResults = new ArrayList<>();

                // Splits server results by type; the to values come from each result's own
                // developer payload, not from the tos argument.
                for (GooglePlayPurchaseResultDto purchaseResult : purchaseResults) {
                    debugLogger.debug("purchaseViaGooglePlay: " + purchaseResult);
                    if (purchaseResult.getResultType().equals(ResultType.SUCCESS)) {
                        successPurchaseResults.add(purchaseResult);
                        purchaseProductIds.add(purchaseResult.getProductId());
                        purchaseTos.add(extractToFieldInPayload(purchaseResult.getDeveloperPayload()));
                    } else {
                        notPurchasedProductIds.add(purchaseResult.getProductId());
                        notPurchasedTos.add(extractToFieldInPayload(purchaseResult.getDeveloperPayload()));
                    }
                }

                // Notices and the success broadcast happen only when at least one product
                // succeeded; non-success results are only logged.
                if (purchaseProductIds.size() > 0) {
                    insertNotices(successPurchaseResults);
                    CurryManagers.broadcastManager.broadcastStickerPurchaseRpcSuccess(purchaseProductIds, purchaseTos);
                }
                if (notPurchasedProductIds.size() > 0) {
                    debugLogger.info("rpc returned non purchased products:" + notPurchasedProductIds + " tos:" + notPurchasedTos + ", skip process");
                }

                // The future completes normally even when the server rejected every product.
                completer.complete(null);
            }
        }.execute();
        // network failures are retried with a growing delay until the retry limit is reached
        return completer.getFuture()
                .flatMapError(AsyncException.class, ex -> {
                    // Example starting at 0: failures at counts 0, 1 and 2 schedule retries after
                    // 0, 10000 and 20000 ms. A failure at count 3 broadcasts the failure and
                    // completes with null instead of an error.
                    if (retryCount >= PURCHASE_RPC_RETRY_COUNT_MAX) {
                        CurryManagers.broadcastManager.broadcastStickerPurchaseRpcFailedAfterRetries(productIds, tos);
                        debugLogger.debug("purchaseStickerViaGooglePlay: give up " + retryCount + " retries");
                        return Futures.value(null);
                    } else {
                        return Futures.delayed(retryCount * 1000L * PURCHASE_RPC_RETRY_INTERVAL_FACTOR)
                            .flatMap(i -> this.doRpcPurchase(signedData, signature, productIds, tos, retryCount + 1));
                    }
                });
    }

    /**
     * Fills three parallel lists in the same order, one entry per SUCCESS result.
     */
    private void insertNotices(List<GooglePlayPurchaseResultDto> purchaseResults) {
        final List<String> purchasedProductIds = new ArrayList<>();
        final List<String> purchaseTos = new ArrayList<>();
        final List<String> purchaseOrderIds = new ArrayList<>();
        for (GooglePlayPurchaseResultDto purchaseResult : purchaseResults) {
            if (purchaseResult.getResultType().equals(ResultType.SUCCESS)) {
                purchasedProductIds.add(purchaseResult.getProductId());
                purchaseTos.add(extractToFieldInPayload(purchaseResult.getDeveloperPayload()));
                purchaseOrderIds.add(purchaseResult.getOrderId());
            }
        }
        new RpcAsyncTask<Void, Void, List<StickerItemDto>>(applicationContext) {
            @Override
            protected List<StickerItemDto> doInBackground(Void... arg0) throws AsyncException, DomainException {
                // Fetches sticker details from the server for the purchased product ids under the
                // current uid.
                return CurryManagers.stickerManager.listStickerItemsByProductIds(applicationContext, CurryManagers.pref.getUid(), purchasedProductIds);
            }

            @Override
            protected void postExecute() {
            }

            @Override
            protected void postExecuteFail(AsyncException e) {
                // When the lookup fails, analytics are tracked by product id for every result
                // passed in, instead of by sticker code.
                trackWithProductIds();
            }

            @Override
            protected void postExecuteFail(DomainException e) {
                trackWithProductIds();
            }

            @Override
            protected void postExecuteSuccess(List<StickerItemDto> stickerItemDtos) {
                if (!stickerItemDtos.isEmpty()) {
                    for (StickerItemDto stickerItemDto : stickerItemDtos) {
                        AnalyticsServices.getInstance().purchaseSuccessWithStickerItem(stickerItemDto.getCode(), "google_play");
                    }

                    List<PurchasedNotice> purchasedNotices = new ArrayList<>();
                    // Notices are paired by list position and capped at the shortest list. For
                    // example, two stickers returned for three purchases give two notices, using
                    // the first two order ids.
                    int noticeCount = stickerItemDtos.size();
                    if (purchaseOrderIds.size() < noticeCount) {
                        noticeCount = purchaseOrderIds.size();
                    }
                    if (purchaseTos.size() < noticeCount) {
                        noticeCount = purchaseTos.size();
                    }
                    for (int i = 0; i < noticeCount; i ++) {
                        String googleOrderId = purchaseOrderIds.get(i);
                        String productId = purchasedProductIds.get(i);
                        String stickerTitle = stickerItemDtos.get(i).getTitle();
                        String to = purchaseTos.get(i);
                        PurchasedNotice purchasedNotice = CurryManagers.noticeManager.insertPurchasedNotice(googleOrderId, productId, stickerTitle, to);
                        // A null from insertPurchasedNotice is skipped, so the status bar may show
                        // fewer notices than noticeCount.
                        if (purchasedNotice != null) {
                            purchasedNotices.add(purchasedNotice);
                        }
                    }
                    CurryManagers.notifyManager.notifyPurchasedNoticeOnStatusBar(purchasedNotices);
                    CurryManagers.broadcastManager.broadcastNoticeViewUpdate();
                }
            }

            private void trackWithProductIds() {
                for (GooglePlayPurchaseResultDto purchaseResult : purchaseResults) {
                    AnalyticsServices.getInstance().purchaseSuccessWithProduct(purchaseResult.getProductId(), "google_play");
                }
            }
        }.execute();
    }

    public void destroy() {
        // Queued helper requests are dropped, and the helper is disposed at most once however
        // often destroy is called.
        this.pendingGetIabHelpers.clear();
        if (this.state != State.DISPOSED) {
            this.state = State.DISPOSED;
            this.helper.dispose();
        }
    }

    public void handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results are forwarded only in the SUCCESS state, so nothing reaches the helper before
        // setup succeeds or after destroy.
        if (this.state == State.SUCCESS) {
            this.helper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Setup lifecycle of the billing helper, read by getIabHelper, destroy and
     * handleActivityResult.
     */
    enum State {
        STARTING, SUCCESS, FAIL, DISPOSED
    }

    /**
     * Marks requests made after destroy, so callers can catch disposal apart from other failures.
     */
    static class IabHelperDisposedException extends RuntimeException {
    }
}

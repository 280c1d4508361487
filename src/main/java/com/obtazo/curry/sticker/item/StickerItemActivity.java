/*
 * Shows one sticker item: loads it by code from the sticker daemon, fills a four-column grid
 * adapter, then fetches the item's sticker package from the server. Broadcasts about sample and
 * thumbnail downloads and about purchases go to the adapter, and may reload the item or rebuild
 * the options menu. Tapping a sticker opens a floating preview over a mask, and any touch on the
 * mask closes it. A BillingFlow exists only when the launching intent carries a product id; it
 * gets activity results and is destroyed in onDestroy.
 */
package com.obtazo.curry.sticker.item;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.BaseActivityHelper;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.android.service.ExtraFileType;
import com.obtazo.curry.chat.model.ExtraFileTransferEvent;
import com.obtazo.curry.chat.widget.emoji.StickerPreviewInShopLayout;
import com.obtazo.curry.model.sticker.StickerDto;
import com.obtazo.curry.model.sticker.StickerItemDto;
import com.obtazo.curry.model.sticker.StickerPackageDto;
import com.obtazo.curry.sticker.StickerEvent;
import com.obtazo.curry.sticker.StickerInAppBilling;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.Files;
import com.obtazo.curry.util.ImageLoader;
import com.obtazo.curry.util.Logger;
import com.obtazo.curry.widget.CustomAlertDialogBuilder;
import com.obtazo.future.IFuture;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

public class StickerItemActivity extends BaseActivity {
  
  @Override
  protected int getTitleResId() {
    return R.string.sticker_setting_and_download;
  }

  /**
   * Extra keys that CreateIntent writes and that its static finders read back from the launching
   * intent.
   */
  private static final String ITEM_CODE = "ITEM_CODE";
  private static final String PRODUCT_ID = "PRODUCT_ID";

  /**
   * Both constructors always put ITEM_CODE but put PRODUCT_ID only when it is non-null, so
   * findProductId returns null for items without a product, and then no BillingFlow is created.
   */
  public static class CreateIntent extends Intent {

    public static String findItemCode(Intent intent) {
      return intent.getStringExtra(ITEM_CODE);
    }

    public static String findProductId(Intent intent) {
      return intent.getStringExtra(PRODUCT_ID);
    }

    public CreateIntent(Context context, String stickerItemCode, String productId) {
      super(context, StickerItemActivity.class);
      putExtra(ITEM_CODE, stickerItemCode);
      if (productId != null) {
        putExtra(PRODUCT_ID, productId);
      }
    }

    public CreateIntent(Context context, StickerItemDto stickerItemDto) {
      super(context, StickerItemActivity.class);
      putExtra(ITEM_CODE, stickerItemDto.getCode());
      if (stickerItemDto.getProductId() != null) {
        putExtra(PRODUCT_ID, stickerItemDto.getProductId());
      }
    }
  }

  public static final Logger debugLogger = Logger.getInstance(StickerItemActivity.class);

  private ImageLoader imageLoader;
  private RecyclerView recyclerView;
  private StickerItemAdapter adapter;
  private BillingFlow billingFlow;
  private StickerPreviewInShopLayout stickerPreviewLayout;
  private View stickerPreviewMask;

  /**
   * Order matters here: billingFlow must be set before the adapter is built because the adapter
   * receives it, possibly null, and receivers are registered before the first load so events
   * during loading reach the adapter.
   */
  @Override
  protected void onLoggedInCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_sticker_item);
    imageLoader = ImageLoader.createImageLoader(this);
    recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    stickerPreviewLayout = (StickerPreviewInShopLayout) findViewById(R.id.stickerPreviewLayout);
    stickerPreviewMask = findViewById(R.id.stickerPreviewMask);
    // Any touch on the mask, including the first down event, hides both the preview and the mask;
    // returning false leaves the event unconsumed by this listener.
    stickerPreviewMask.setOnTouchListener((v, event) -> {
      stickerPreviewLayout.close();
      stickerPreviewMask.setVisibility(View.GONE);
      return false;
    });
    // prepare for purchase
    if (CreateIntent.findProductId(getIntent()) != null) {
      // Created only for items with a product id; otherwise the field stays null and the adapter
      // is given null.
      billingFlow = new BillingFlow();
    }
    OnStickerClickListener onStickerClickListener = (stickerPackage, sticker, view) -> {
      stickerPreviewMask.setVisibility(View.VISIBLE);
      // The first post runs after the mask turns visible; the inner post runs after preview() so
      // the preview's measured size is current when it is positioned.
      stickerPreviewMask.post(() -> {
        stickerPreviewLayout.preview(stickerPackage, sticker);
        // place the preview around the clicked sticker, kept inside the mask bounds
        stickerPreviewLayout.post(() -> {
          // Screen width divided by four approximates one grid cell, so the preview is centred
          // over the tapped cell and then clamped. Example: screen 1080, preview width 600, tapped
          // view at x 810, mask at x 0 with width 1080: 810 - (600 - 270) / 2 = 645, then min(1080
          // - 600, 645) gives x = 480, keeping the right edge inside the mask.
          float minSticker = CurryUIs.getScreenWidth(this);
          float x = Math.min(ViewHelper.getX(stickerPreviewMask) + stickerPreviewMask.getMeasuredWidth() - stickerPreviewLayout.getMeasuredWidth(),
              Math.max(0, ViewHelper.getX(view) - (stickerPreviewLayout.getMeasuredWidth() - minSticker / 4f) / 2f));
          // Same rule vertically: centre over the cell, never above 0 and never past the mask's
          // bottom edge.
          float y = Math.min(ViewHelper.getY(stickerPreviewMask) + stickerPreviewMask.getMeasuredHeight() - stickerPreviewLayout.getMeasuredHeight(),
              Math.max(0, ViewHelper.getY(view) - (stickerPreviewLayout.getMeasuredHeight() - minSticker / 4f) / 2f));
          ViewHelper.setX(stickerPreviewLayout, x);
          ViewHelper.setY(stickerPreviewLayout, y);
        });
      });
    };
    adapter = new StickerItemAdapter(imageLoader, billingFlow, onStickerClickListener);
    recyclerView.setAdapter(adapter);
    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every cell gets half the spacing on each side, so two neighbouring cells are one full
        // space apart; each cell gets a bottom space, and only adapter position 0 also gets a top
        // space.
        int space = getResources().getDimensionPixelSize(R.dimen.curry_padding_small);
        outRect.left = space / 2;
        outRect.right = space / 2;
        outRect.bottom = space;
        if (parent.getChildPosition(view) == 0) {
          outRect.top = space;
        }
      }
    });

    // Four columns; header, footer and loading rows take all four spans, so each of them fills its
    // own row, and each sticker takes one.
    final GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        return adapter.isHeader(position)
          ? layoutManager.getSpanCount()
          : adapter.isFooter(position)
          ? layoutManager.getSpanCount()
          : adapter.isLoading(position)
          ? layoutManager.getSpanCount()
          : 1;
      }
    });
    recyclerView.setLayoutManager(layoutManager);
    
    registerReceivers();

    // Kept in a field because every reload, from the retry button or from purchase broadcasts,
    // looks the item up by this code again.
    stickerItemCode = CreateIntent.findItemCode(getIntent());
    loadStickerItem();
  }

  private String stickerItemCode;
  private StickerItemReceiver receiver;
  /**
   * Set on registration and cleared on unregistration so that a second unregisterReceivers call
   * does nothing.
   */
  private boolean isReceiverRegistered;

  private void registerReceivers() {
    isReceiverRegistered = true;
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.obtazo.curry.chat.model.EXTRA_FILE_TRANSFER_EVENT");
    filter.addAction("com.obtazo.curry.sticker.StickerEvent");
    receiver = new StickerItemReceiver();
    BaseActivityHelper.registerAppReceiver(this, receiver, filter);
  }

  private void unregisterReceivers() {
    if (isReceiverRegistered) {
      unregisterReceiver(receiver);
      isReceiverRegistered = false;
    }
  }

  /**
   * Handles file-transfer events and sticker events on the UI thread's receiver callback and
   * forwards them to the adapter.
   */
  class StickerItemReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if ("com.obtazo.curry.chat.model.EXTRA_FILE_TRANSFER_EVENT".equals(intent.getAction())) {
        ExtraFileTransferEvent event = (ExtraFileTransferEvent) intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");
        String fileType = intent.getStringExtra("com.obtazo.curry.chat.model.ExtraFileTransferEvent.EXTRA_FILE_TYPE");
        if (ExtraFileType.STICKER_ITEM_SAMPLE.name().equals(fileType)) {

          // Sample images are acted on only when their transfer completes, while thumbnail
          // broadcasts below notify the adapter whatever the event value is.
          if (ExtraFileTransferEvent.COMPLETE.equals(event)) {
            String itemCode = intent.getStringExtra("com.obtazo.curry.chat.model.ExtraFileTransferEvent.KEY_CODE");
            String keyPath = intent.getStringExtra("com.obtazo.curry.chat.model.ExtraFileTransferEvent.KEY_PATH");
            // The menu is rebuilt only when the adapter reports a change, so that the share item
            // can appear once a sample file exists.
            boolean updated = adapter.onStickerItemSampleDownloaded(itemCode, keyPath);
            if (updated) {
              updateShareItemMenu();
            }
          }
        }
        else if (ExtraFileType.STICKER_ITEM_THUMBNAIL.name().equals(fileType)) {
          String itemCode = intent.getStringExtra("com.obtazo.curry.chat.model.ExtraFileTransferEvent.KEY_CODE");
          adapter.onStickerThumbnailDownloaded(itemCode);
        }
      } else if ("com.obtazo.curry.sticker.StickerEvent".equals(intent.getAction())) {
        StickerEvent event = (StickerEvent) intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");
        // Package download state changes are forwarded whether or not product ids are present.
        if (StickerEvent.PACKAGE_DOWNLOADING_STATE_CHANGED.equals(event)) {
          adapter.onPackageDownloadingStateChanged(intent.getStringExtra("com.obtazo.curry.sticker.KEY_PACKAGE"));
        }
        String[] productIds = intent.getStringArrayExtra("com.obtazo.curry.sticker.KEY_PRODUCTS");
        // Purchase events are ignored unless the broadcast carries at least one product id.
        if (productIds != null && productIds.length > 0) {
          if (StickerEvent.PURCHASE_RPC_SUCCESS.equals(event)) {
            adapter.onPurchaseRpcSuccess(productIds);
            // After the adapter marks the products purchased, the item is fetched again so the
            // screen shows its current state.
            loadStickerItem();
          } else if (StickerEvent.LIMITED_TIME_OFFER_SUCCESS.equals(event)) {
            loadStickerItem();
          } else if (StickerEvent.PURCHASE_RPC_FAILED_AFTER_RETRIES.equals(event)) {

          } else if (StickerEvent.PURCHASE_CANCELED.equals(event)) {
            adapter.onUpdatePurchaseCanceled(productIds);
          } else if (StickerEvent.PURCHASE_RPC_STARTED.equals(event)) {
            adapter.onPurchaseRpcStarted(productIds);
          }
        }
      }
    }
  }

  @Override
  protected void onLoggedInActivityResult(int requestCode, int resultCode, Intent data) {
    debugLogger.debug("onLoggedInActivityResult(" + requestCode + "," + resultCode + "," + data);
    if (billingFlow != null) {
      billingFlow.handleActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected void onLoggedInResume() {
    // The header is refreshed on each resume.
    adapter.notifyHeaderChange();
  }

  /**
   * A null item closes the screen; a found item refreshes the adapter and the menu, then loads
   * stickers; any Exception opens a dialog whose retry calls this method again and whose skip
   * closes the screen.
   */
  private void loadStickerItem() {
    addToSession(CurryManagers.stickerDaemon.findStickerItemByItemCode(stickerItemCode))
      .consume((stickerItemDto) -> {
        if (stickerItemDto == null) {
          finish();
        } else {
          adapter.refreshStickerItem(stickerItemDto);
          updateShareItemMenu();
          tryLoadStickers(stickerItemDto);
        }
      })
      .consumeError(Exception.class, (e) -> {
        showItemErrorDialog();
      });
  }

  private void tryLoadStickers(StickerItemDto stickerItemDto) {
    // Only the success result is consumed, and it replaces the adapter's sticker list.
    addToSession(CurryManagers.stickerDaemon.findStickerPackageFromServer(stickerItemDto.getCode()))
      .consume(adapter::refreshStickers);
  }

  private void showItemErrorDialog() {
    CustomAlertDialogBuilder.create(this)
      .setTitle(R.string.alert_dialog_error_title)
      .setMessage(R.string.network_error_exception)
      .setPositiveButton(R.string.recovery_retry, (dialog, which) -> {
        loadStickerItem();
      })
      .setNegativeButton(R.string.recovery_skip, (dialog, which) -> {
        finish();
      })
      .show();
  }

  @Override
  protected void onDestroy() {
    // Broadcasts stop and the billing helper is released and cleared after the base teardown.
    super.onDestroy();
    unregisterReceivers();
    if (billingFlow != null) {
      billingFlow.destroy();
      billingFlow = null;
    }
  }

  private MenuItem shareItem;

  @Override
  public boolean onLoggedInCreateOptionsMenu(Menu menu) {
    // The share item starts hidden and is shown only when a provider could be built from a sample
    // image stored on the device.
    getMenuInflater().inflate(R.menu.activity_sticker_item, menu);
    shareItem = menu.findItem(R.id.shareItem);
    shareItem.setVisible(false);
    if (adapter.findStickerItem() != null) {
      ShareActionProvider shareActionProvider = tryCreateShareItemProvider(adapter.findStickerItem());
      if (shareActionProvider != null) {
        MenuItemCompat.setActionProvider(shareItem, shareActionProvider);
        shareItem.setVisible(true);
      }
    }
    return true;
  }

  /**
   * Returns a provider for the first sample path whose file exists with nonzero length, or null
   * when none does, including an empty path list.
   */
  private ShareActionProvider tryCreateShareItemProvider(StickerItemDto stickerItemDto) {
    ShareActionProvider shareActionProvider = new ShareActionProvider(this);
    // Share choices are ranked using this history file name.
    shareActionProvider.setShareHistoryFileName("curry_share_history.xml");
    List<String> keyPaths = stickerItemDto.getSampleImagePaths();
    for (String keyPath : keyPaths) {
      File file = CurryManagers.curryFileService.getExternalKeyPathFile(keyPath);
      if (Files.exists(file) && file.length() > 0) {
        Uri photoUri = Uri.fromFile(file);
        // the image should be stored in the device
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setData(photoUri);
        shareIntent.setType("image/*");
        // The file URI is also passed as the stream extra that receiving apps read for
        // ACTION_SEND.
        shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
        shareActionProvider.setShareIntent(shareIntent);
        return shareActionProvider;
      }
    }
    return null;
  }

  private void updateShareItemMenu() {
    // Invalidates only while the item exists and is hidden; once shown, the menu is not rebuilt by
    // later downloads, so the first available sample stays the shared one.
    if (shareItem != null && !shareItem.isVisible()) {
      supportInvalidateOptionsMenu();
    }
  }

  /**
   * Wraps StickerInAppBilling for this activity and adds its futures to the activity session.
   */
  class BillingFlow {

    /**
     * The reflection lookup runs first, then billing is created with the application context.
     */
    private BillingFlow() {
      initCompatibilityLayer();
      stickerInAppBilling = new StickerInAppBilling(getApplicationContext());
    }

    private StickerInAppBilling stickerInAppBilling;

    private void destroy() {
      stickerInAppBilling.destroy();
    }

    IFuture<Boolean> checkInAppBillingSupport() {
      return addToSession(stickerInAppBilling.checkInAppBillingSupport());
    }

    IFuture<Void> launchPurchaseFlow(StickerItemDto stickerItem) {
      // The purchase flow is started from this activity, whose results arrive through
      // handleActivityResult.
      return addToSession(stickerInAppBilling.launchPurchaseFlow(StickerItemActivity.this, stickerItem));
    }

    void tryRecoverPurchase(StickerItemDto stickerItemDto) {
      // Hands the item to the billing helper for recovery of an earlier purchase.
      stickerInAppBilling.tryRecoverPurchasedStickerItem(stickerItemDto);
    }

    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
      debugLogger.debug("onLoggedInActivityResult(" + requestCode + "," + resultCode + "," + data);
      // Passes the result code and data through to the billing helper unchanged.
      stickerInAppBilling.handleActivityResult(requestCode, resultCode, data);
    }

    private Method mStartIntentSender;

    /**
     * Looks up a public startIntentSender taking an IntentSender, an Intent and three ints; on
     * SecurityException or NoSuchMethodException the field is left null.
     */
    private void initCompatibilityLayer() {
      Class<?>[] startIntentSenderSig = new Class[]
        {
          IntentSender.class, Intent.class, int.class, int.class, int.class,
        };

      try {
        mStartIntentSender = StickerItemActivity.this.getClass().getMethod("startIntentSender", startIntentSenderSig);
      } catch (SecurityException e) {
        mStartIntentSender = null;
      } catch (NoSuchMethodException e) {
        mStartIntentSender = null;
      }
    }
  }

  /**
   * Receives the tapped sticker, its package and the tapped view, which is used to position the
   * preview.
   */
  public interface OnStickerClickListener {
    void onStickerClick(StickerPackageDto stickerPackage, StickerDto sticker, View view);
  }
}

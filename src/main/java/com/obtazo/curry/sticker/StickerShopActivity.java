/*
 * Hosts the sticker shop screen as a single-fragment activity that shows StickerShopFragment with
 * an image loader and a fixed title. It builds launch intents that carry a sticker code as an
 * extra, which resolveGotoItemByStickerCode reads back from a Bundle, and it opens the item screen
 * for a chosen free item.
 */
package com.obtazo.curry.sticker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.R;
import com.obtazo.curry.SingleFragmentActivity;
import com.obtazo.curry.model.sticker.StickerItemDto;
import com.obtazo.curry.sticker.item.StickerItemActivity;

public class StickerShopActivity extends SingleFragmentActivity implements
    StickerShopFragment.StickerShopCallback {
  /**
   * The code is stored under a private key, so other code should read it only through
   * resolveGotoItemByStickerCode.
   */
  public static Intent createIntentForStickerCode(final Context context, final String stickerCode) {
    final Intent intent = new Intent(context, StickerShopActivity.class);
    intent.putExtra(KEY_GOTO_ITEM_BY_STICKER_CODE, stickerCode);
    return intent;
  }

  @Override
  protected Class<? extends BaseFragment> getFragment() {
    return StickerShopFragment.class;
  }

  @Override
  public boolean hasImageLoader() {
    return true;
  }

  @Override
  protected int getTitleResId() {
    return R.string.sticker_setting_and_download;
  }

  public void goToFreeItem(final StickerItemDto item) {
    startActivity(new StickerItemActivity.CreateIntent(this, item));
  }

  /**
   * Returns null both when no bundle is given and when the bundle has no sticker code, so callers
   * need a single null check.
   */
  static String resolveGotoItemByStickerCode(final Bundle bundle) {
    if (bundle != null) {
      return bundle.getString(StickerShopActivity.KEY_GOTO_ITEM_BY_STICKER_CODE);
    } else {
      return null;
    }
  }

  private static final String KEY_GOTO_ITEM_BY_STICKER_CODE = "goToStickerItemByStickerCode";
}

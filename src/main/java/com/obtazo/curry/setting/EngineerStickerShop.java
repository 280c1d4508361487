/*
 * Engineer menu entry titled "Sticker Shop" that opens StickerShopActivity from the given help
 * settings fragment when run.
 */
package com.obtazo.curry.setting;

import android.content.Intent;

import com.obtazo.curry.setting.engineer.EngineerRunnable;
import com.obtazo.curry.sticker.StickerShopActivity;

public class EngineerStickerShop extends EngineerRunnable {
  private final HelpSettingFragment helpSettingFragment;

  public EngineerStickerShop(HelpSettingFragment helpSettingFragment) {
    super("Sticker Shop", "");
    this.helpSettingFragment = helpSettingFragment;
  }

  @Override
  public void run() {
    // Uses the fragment's own activity as context, so the fragment must be attached when this
    // runs.
    helpSettingFragment.startActivity(new Intent(helpSettingFragment.getActivity(), StickerShopActivity.class));
  }
}

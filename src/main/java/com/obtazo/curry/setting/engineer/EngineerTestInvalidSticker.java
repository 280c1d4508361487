/*
 * Flips StickerManager's static testStickerNotFoundAndNotVisible flag and prints the new value to
 * standard output.
 */
package com.obtazo.curry.setting.engineer;

import com.obtazo.curry.sticker.model.StickerManager;

public final class EngineerTestInvalidSticker extends EngineerRunnable {

  public EngineerTestInvalidSticker() {
    super("StickerManager.testStickerNotFoundAndNotVisible", "");
  }

  @Override
  public void run() {
    // The flag is static, so the change lasts until it is toggled again or the process ends.
    StickerManager.testStickerNotFoundAndNotVisible = !StickerManager.testStickerNotFoundAndNotVisible;
    System.out.println(">>>>> StickerManager.testStickerNotFoundAndNotVisible: " + StickerManager.testStickerNotFoundAndNotVisible);
  }
}

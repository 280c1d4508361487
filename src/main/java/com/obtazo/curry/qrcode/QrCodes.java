/*
 * Turns a string into a QR code with ZXing and copies the resulting bit matrix into an Android
 * ARGB_8888 bitmap, one pixel per matrix cell.
 */
package com.obtazo.curry.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws text as a square black-on-white QR code bitmap.
 */
public class QrCodes {

  /**
   * The bitmap is sizePx wide and high; the text is UTF-8 so non-ASCII URLs survive.
   */
  public static Bitmap encode(String text, int sizePx) {
    Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
    hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
    // A quiet-zone margin of one module, instead of ZXing's default of four, leaves more of sizePx
    // for the code itself.
    hints.put(EncodeHintType.MARGIN, 1);
    BitMatrix matrix;
    try {
      matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, sizePx, sizePx, hints);
    } catch (WriterException e) {
      // An encoding failure becomes an unchecked IllegalArgumentException whose message includes
      // the text, so callers need no try block.
      throw new IllegalArgumentException("cannot encode as QR code: " + text, e);
    }
    // The size is read back from the matrix rather than taken as sizePx, because ZXing enlarges
    // the matrix when sizePx is smaller than the code needs.
    int width = matrix.getWidth();
    int height = matrix.getHeight();
    int[] pixels = new int[width * height];
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        // Pixels are stored row by row: the cell at x, y goes to index y*width+x. For example,
        // with width 200, the cell at x 3, y 2 goes to 403.
        pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
      }
    }
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    // The stride equals width because the array has no padding between rows.
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    return bitmap;
  }
}

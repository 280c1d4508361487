/*
 * Reuses the base header's binding unchanged and sets no listener on the buy or limited-offer
 * buttons.
 */
package com.obtazo.curry.sticker.item;

import android.view.ViewGroup;

import com.obtazo.curry.util.ImageLoader;

class FreeStickerItemHeaderVh extends AbstractStickerItemHeaderVh {

  public FreeStickerItemHeaderVh(final ViewGroup viewGroup, final ImageLoader imageLoader) {
    super(viewGroup, imageLoader);
  }

}

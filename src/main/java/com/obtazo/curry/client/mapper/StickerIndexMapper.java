/*
 * Builds a StickerIndex from a decoded object whose "stickerPackages" array holds package objects.
 * Each package becomes a StickerPackage with its category, summary, new flag and code list. A null
 * result returns null.
 */
package com.obtazo.curry.client.mapper;

import com.obtazo.curry.setting.sticker.model.StickerIndex;
import com.obtazo.curry.setting.sticker.model.StickerPackage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public enum StickerIndexMapper implements ResultMapper<StickerIndex> {
  INSTANCE;

  @Override
  public StickerIndex map(Object result) {
    StickerIndex index;
    if (result == null) {
      index = null;
    } else {
      @SuppressWarnings("unchecked")
      List<Map<String, Object>> stickerNodes = (List<Map<String, Object>>) ((Map<String, Object>) result).get("stickerPackages");
      List<StickerPackage> stickerPackages = new ArrayList<StickerPackage>();
      // A missing "stickerPackages" key leaves stickerNodes null, and this loop then throws
      // NullPointerException.
      for (Map<String, Object> node : stickerNodes) {
        @SuppressWarnings("unchecked")
        List<String> codes = (List<String>) node.get("stickerCodes");
        // newSticker is passed as a Boolean that is null when the key is absent, and codes is
        // passed as decoded, possibly null.
        stickerPackages.add(new StickerPackage(
          (String) node.get("category")
          , (String) node.get("summary")
          , (Boolean) node.get("newSticker")
          , codes
        ));
      }
      index = new StickerIndex(stickerPackages);
    }
    return index;
  }

}

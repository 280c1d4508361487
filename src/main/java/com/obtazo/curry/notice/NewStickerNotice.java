/*
 * System notice that carries a list of sticker category names and opens the sticker shop screen
 * when clicked. Instances come either from the static factory or from Jackson through the private
 * constructor.
 */
package com.obtazo.curry.notice;

import android.content.Context;
import android.content.Intent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.sticker.StickerShopActivity;

import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class NewStickerNotice extends BaseSystemNotice {

  public static NewStickerNotice create(String title, String systemId, long publishMilis,
      List<String> stickers) {

    return new NewStickerNotice(title, systemId, publishMilis, stickers);
  }

  private final List<String> stickerCategories;

  /**
   * Jackson reads the time from the "noticeTime" key, while the factory calls it publishMilis.
   * Both paths pass it to the parent constructor, and the list is stored as given, not copied.
   */
  @JsonCreator
  private NewStickerNotice(@JsonProperty("title") String title,
      @JsonProperty("systemId") String systemId, @JsonProperty("noticeTime") long noticeTime,
      @JsonProperty("stickerCategories") List<String> stickerCategories) {

    super(title, systemId, noticeTime);

    this.stickerCategories = stickerCategories;
  }

  @JsonProperty
  public List<String> getStickerCategories() {
    return stickerCategories;
  }

  @Override
  public void onNoticeClick(Context context) {
    // The intent carries no extras, so the shop is not told which categories are new.
    Intent intent = new Intent(context, StickerShopActivity.class);
    context.startActivity(intent);
  }

}

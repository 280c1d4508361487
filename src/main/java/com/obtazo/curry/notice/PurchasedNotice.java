/*
 * Notice for a completed purchase. It holds the order, product and recipient fields plus its time,
 * builds its title by formatting a localized string with the product name, and opens the sticker
 * shop when clicked. Unlike the system notices it extends BaseNotice directly and stores its time
 * as a Date.
 */
package com.obtazo.curry.notice;

import android.content.Context;
import android.content.Intent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.R;
import com.obtazo.curry.sticker.StickerShopActivity;

import java.util.Date;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class PurchasedNotice extends BaseNotice {

  private final String orderId;
  private final String productId;
  private final String productName;
  private final String to;
  private final Date noticeTime;

  @JsonCreator
  public PurchasedNotice(
      @JsonProperty("orderId") String orderId,
      @JsonProperty("productId") String productId,
      @JsonProperty("productName") String productName,
      @JsonProperty("to") String to,
      @JsonProperty("noticeTime") long noticeTime) {
    this.orderId = orderId;
    this.productId = productId;
    this.productName = productName;
    this.to = to;
    // The long read from "noticeTime" is taken as epoch milliseconds, the unit java.util.Date
    // expects.
    this.noticeTime = new Date(noticeTime);
  }

  @Override
  public String getDisplayTitle(Context context) {
    // The resource string is used as a format pattern, with productName as its only argument.
    return String.format(context.getString(R.string.purchased_successfully), productName);
  }

  @Override
  @JsonProperty
  public Date getNoticeTime() {
    // Returns the stored Date object itself, so a caller that modifies it also changes this
    // notice's time.
    return noticeTime;
  }

  @JsonProperty
  public final String getOrderId() {
    return orderId;
  }

  @JsonProperty
  public final String getProductId() {
    return productId;
  }

  @JsonProperty
  public final String getProductName() {
    return productName;
  }

  @JsonProperty
  public final String getTo() {
    return to;
  }

  @Override
  public void onNoticeClick(Context context) {
    // Opens the same screen as NewStickerNotice; the order and product ids are not passed on.
    Intent intent = new Intent(context, StickerShopActivity.class);
    context.startActivity(intent);
  }

}

/*
 * A notice carrying a product id, a product name and a time. Its title is a string resource filled
 * in with the product name, and clicking it opens StickerShopActivity. Jackson rebuilds it through
 * the creator and writes it through the annotated getters, adding the type name.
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
public class AdwaysCampaignNotice extends BaseNotice {

    private final String productId;
    private final String productName;
    private final Date noticeTime;

    @JsonCreator
    public AdwaysCampaignNotice(@JsonProperty("productId") String productId, @JsonProperty("productName") String productName, @JsonProperty("noticeTime") long noticeTime) {
        this.productId = productId;
        this.productName = productName;
        this.noticeTime = new Date(noticeTime);
    }

    @Override
    public String getDisplayTitle(Context context) {
        // String.format fills the resource's format specifiers with productName. A null name
        // prints as "null".
        return String.format(context.getString(R.string.adways_finish_campaign_success_title), productName);
    }

    @JsonProperty
    @Override
    public Date getNoticeTime() {
        return noticeTime;
    }

    @JsonProperty
    public final String getProductId() {
        return productId;
    }

    @JsonProperty
    public final String getProductName() {
        return productName;
    }

    @Override
    public void onNoticeClick(Context context) {
        Intent intent = new Intent(context, StickerShopActivity.class);
        // No extras are put on the intent, so productId does not reach the shop screen.
        context.startActivity(intent);
    }
}

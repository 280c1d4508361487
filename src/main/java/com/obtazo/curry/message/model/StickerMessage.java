/*
 * Models a chat message that carries a sticker code and tracks the sticker's progress in a
 * StickerTransferState. Senders build it through createBySender, and Jackson rebuilds it from the
 * code and stickerVersion properties through the private creator; both paths start in PENDING. The
 * update methods move the state, and once COMPLETE is reached, every update except
 * updateTransferAsComplete leaves it unchanged.
 */
package com.obtazo.curry.message.model;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.R;
import com.obtazo.curry.sticker.model.StickerManager;
import com.obtazo.util.DesignContract;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class StickerMessage extends DomainMessage {

  private static final long serialVersionUID = 3194512955216541677L;

  public enum StickerTransferState {
    PENDING, TRANSFERING, COMPLETE, NOT_FOUND, NOT_VISIBLE,READY
  }

  private StickerTransferState state;

  private final String code;

  private final int stickerVersion;

  public static StickerMessage createBySender(String code) {
    // Messages built locally are stamped with sticker version 3 before initial() runs.
    StickerMessage stickerMessage = new StickerMessage(code, 3);
    stickerMessage.initial();
    return stickerMessage;
  }

  @JsonCreator
  private StickerMessage(@JsonProperty("code") String code,
      @JsonProperty("stickerVersion") int stickerVersion) {
    // Every new or deserialized instance starts PENDING, because this creator does not read the
    // state from JSON.
    state = StickerTransferState.PENDING;
    DesignContract.preCondition(code != null, "code should not be null");
    this.stickerVersion = stickerVersion;
    this.code = code;
  }

  @Override
  public String getBackupMessage(Context c) {
    // Underscores become spaces before HTML encoding, so the code "happy_cat" exports as happy cat
    // inside the italic span.
    return "<span class=\"italic-font\">" + TextUtils.htmlEncode(getCode().replace("_", " ")) + "</span>";
  }

  @JsonProperty
  public String getCode() {
    return code;
  }

  public String getStickerCode() {
    return getCode();
  }

  @Override
  public MessageItemViewType getItemViewType(String myUid) {
    return isSender(myUid) ? MessageItemViewType.STICKER_SELF : MessageItemViewType.STICKER_OTHER;
  }

  @Override
  public String getNotificationMsg(Context c, Object... objects) {
    return c.getString(R.string.last_sticker_msg, objects);
  }

  public String getPackageCode() {
    return StickerManager.getPackageCode(code);
  }

  @JsonProperty
  public final int getStickerVersion() {
    // A stored 0, which Jackson gives for a missing primitive stickerVersion, reads as version 1;
    // any other value, including 3, passes through unchanged.
    return stickerVersion == 0 ? 1 : stickerVersion;
  }

  public StickerTransferState getTransferState() {
    return state;
  }

  @Override
  public boolean isCopyable() {
    return false;
  }

  public boolean isTransferring() {
    return getTransferState() == StickerTransferState.TRANSFERING;
  }

  @Override
  public String toString() {
    return "StickerMessage [code=" + getCode() + "]";
  }

  public final void updateTransferAsComplete() {
    state = StickerTransferState.COMPLETE;
  }

  public final void updateTransferAsNotFound() {
    // COMPLETE cannot be left through this guard or the ones below it, so a late NOT_FOUND,
    // NOT_VISIBLE, READY, TRANSFERING or PENDING report after completion is ignored.
    if (state != StickerTransferState.COMPLETE)
      state = StickerTransferState.NOT_FOUND;
  }

  public final void updateTransferAsNotVisible() {
    if (state != StickerTransferState.COMPLETE)
      state = StickerTransferState.NOT_VISIBLE;
  }
  
  public void updateTransferAsReady() {
    if (state != StickerTransferState.COMPLETE)
      state = StickerTransferState.READY;
  }
  public final void updateTransferAsTransfering(int progress) {
    if (state != StickerTransferState.COMPLETE)
      state = StickerTransferState.TRANSFERING;
  }
  
  public void updateTransferAsPending() {
    if (state != StickerTransferState.COMPLETE)
      state = StickerTransferState.PENDING;
  }
}

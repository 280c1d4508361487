/*
 * Big picture content on top of `MessageBigView`. It supplies the layout, the caption text and a
 * square size hint. `update` picks a self or other background for the caption and loads the
 * picture from a non-empty local file or, failing that, from the CDN with a callback that caches
 * the download locally.
 */
package com.obtazo.curry.message.view;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.obtazo.curry.BuildConfig;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.message.model.PictureMessage;
import com.obtazo.curry.util.ImageLoader;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class PictureMessageBigView extends MessageBigView<PictureMessage> {

  public PictureMessageBigView(Context context, ImageLoader imageLoader, View.OnLongClickListener onLongClickListener, boolean isSentByMe) {
    super(context, imageLoader, onLongClickListener, isSentByMe);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.item_message_picture_big;
  }

  @Override
  protected String getText(PictureMessage pictureMessage) {
    String debugString = "";
    // The debug suffix is added only for files over 70 KiB (71,680 bytes) in builds not signed as
    // release.
    boolean isDebug = pictureMessage.getFileLength() > 70 * 1024 && ! BuildConfig.SIGNED_AS_RELEASE;
    if(isDebug) {
      // The type is the text after the last dot; a name with no dot yields the whole name, since
      // `lastIndexOf` returns -1.
      String type = pictureMessage.getFileNameN().substring(pictureMessage.getFileNameN().lastIndexOf(".") + 1);
      // `byteCountToDisplaySize` truncates to whole units, so 150,000 bytes shows as "146 KB".
      String length = FileUtils.byteCountToDisplaySize(pictureMessage.getFileLength());
      debugString = " DEBUG: " + pictureMessage.getWidth() + "x" + pictureMessage.getHeight()
          + " " + type
          + " " + length;
    }
    // `trimToEmpty` turns a null caption into an empty string, so only the debug suffix (if any)
    // remains.
    return StringUtils.trimToEmpty(pictureMessage.getText()) + debugString;
  }

  @Override
  public void update(PictureMessage pictureMessage) {
    super.update(pictureMessage);
    
    if(isSentByMe) {
      bigMessageText.setBackgroundResource(R.drawable.bg_message_big_view_self_selector);
    } else {
      bigMessageText.setBackgroundResource(R.drawable.bg_message_big_view_other_selector);
    }

    File file = pictureMessage.getLocalKeyPath().toFile(CurryManagers.curryFileService);
    // An empty local file counts as missing, so the picture is fetched from the CDN instead.
    if (file.exists() && file.length() > 0) {
      Uri uri = Uri.fromFile(file);
      bigMessageImage.setImageUrl(uri.toString(), CurryManagers.imageLoader);
    } else {
      bigMessageImage.setImageUrl(pictureMessage.getRemoteKeyPath().toCdnUrl(), CurryManagers.imageLoader,
          data -> CurryManagers.chattingManager.tryWriteToLocalKeyPath(data, pictureMessage.getLocalKeyPath()));
    }
  }

  /**
   * Both minimum dimensions are set to the bubble's maximum width, reserving a square area before
   * the image loads.
   */
  @Override
  protected void predictSize(int maxBubbleWidth) {
    // 画像の場合、なるべく正方形
    bigMessageImage.setMinimumHeight(maxBubbleWidth);
    bigMessageImage.setMinimumWidth(maxBubbleWidth);
  }
}

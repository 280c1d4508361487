/*
 * View that displays a paint message's image. `update` tags the view with the message, reserves a
 * minimum size from the paint's aspect ratio, and loads the image. It uses the local file when
 * present; otherwise it loads the CDN URL and passes a callback that writes the downloaded data to
 * the local path, so later updates can read the file. A tap reads the tag back and opens the media
 * viewer.
 */
package com.obtazo.curry.message.view;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.chat.ChattingActivity;
import com.obtazo.curry.message.model.PaintMessage;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.Files;
import com.obtazo.volley.toolbox.NetworkImageView;

import java.io.File;

public class PaintMessageView extends RelativeLayout {

  /**
   * Converted to pixels and applied on both sides when computing the available width.
   */
  private static final int PADDING_IN_PAINT_IMAGE_VIEW = 5;

  private final Context context;
  
  private final NetworkImageView paintImageView;

  public PaintMessageView(Context context,
      OnLongClickListener onLongClickListener) {
    super(context);
    this.context = context;
    LayoutInflater.from(getContext()).inflate(R.layout.item_message_paint, this);

    paintImageView = (NetworkImageView)findViewById(R.id.paintMessageImageView);
    // A transparent placeholder, center-cropped, is shown until the real image loads.
    paintImageView.setDefaultImageResId(R.drawable.bg_pp_transparent, ImageView.ScaleType.CENTER_CROP, CurryManagers.imageLoader);

    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Relies on the tag set by `update` to know which message to open.
        ChattingActivity.dispatchMediaMessageIntent(context, (PaintMessage)v.getTag());
      }
    });

    setOnLongClickListener(onLongClickListener);
  }

  public void update(PaintMessage paintMessage) {
    setTag(paintMessage);

    predictSize(paintMessage);

    File paintFile = paintMessage.getLocalKeyPath().toFile(CurryManagers.curryFileService);
    if (Files.exists(paintFile)) {
      Uri uri = Uri.fromFile(paintFile);
      paintImageView.setImageUrl(uri.toString(), CurryManagers.imageLoader);
    } else {
      paintImageView.setImageUrl(paintMessage.getRemoteKeyPathWithS3EndPoint().toCdnUrl(), 
          CurryManagers.imageLoader,
          data -> CurryManagers.chattingManager.tryWriteToLocalKeyPath(data, paintMessage.getLocalKeyPath()));
    }
  }

  /**
   * Scales the paint to the screen width less padding. Example: on a 1080 px screen where
   * `toPixel` gives 15, `pixelW` is 1080 - 30 = 1050; a 700x1400 paint gives ratio 700 / 1050 ≈
   * 0.667 and a height of 1400 / 0.667 = 2100 px.
   */
  private void predictSize(PaintMessage paintMessage) {
    int padding = CurryUIs.toPixel(context, PADDING_IN_PAINT_IMAGE_VIEW) * 2;
    int pixelW = context.getResources().getDisplayMetrics().widthPixels - padding;
    float ratio = (float)paintMessage.getPaintWidth() / (float)pixelW;
    float destHeightPixel = (float)paintMessage.getPaintHeight() / ratio;
    int pixelH = Math.round(destHeightPixel);
    paintImageView.setMinimumWidth(pixelW);
    paintImageView.setMinimumHeight(pixelH);
  }
}

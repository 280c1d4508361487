/*
 * Renders an open-API app message into a chat bubble with up to four blocks: text, image, link and
 * button. `init` inflates the layout into the bubble body and caches its views, so it must run
 * before `update`. `update` then shows or hides each block from the message and shows only the
 * separators that fall between visible blocks. Link and button taps both go through
 * `openAppOrGoogePlay`, which opens the app's own URL, falls back to a store URL, or shows a
 * toast, and records an analytics event for each of these outcomes.
 */
package com.obtazo.curry.message.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.chat.EmojiUtil;
import com.obtazo.curry.message.model.OpenApiAppMessage;
import com.obtazo.curry.util.Contexts;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.ImageLoader;
import com.obtazo.curry.util.RoundedLoadableImage;
import com.obtazo.curry.util.urlimage.UrlFileType;
import com.obtazo.curry.util.urlimage.UrlLoadableImage;

import org.apache.commons.lang3.StringUtils;

public class OpenApiAppMessageView {
  
  private final Context context;
  private final ImageLoader imageLoader;

  private TextView textView;
  private ImageView imageView;
  private TextView linkView;
  private View button;
  private ImageView buttonImage;
  private TextView buttonText;

  /**
   * Each separator is shown only when its preceding block and at least one later block are both
   * visible; the rule is applied at the end of `update`.
   */
  private View separator1, separator2, separator3;

  public OpenApiAppMessageView(Context context, ImageLoader imageLoader) {
    this.context = context;
    this.imageLoader = imageLoader;
  }

  /**
   * Inflates straight into `bubbleBody`, so the child views are looked up there. Text sizes follow
   * the user's font-size preference, and the button label is 2 sp smaller (a 16 sp preference
   * gives 14 sp).
   */
  public void init(int layoutId, ViewGroup bubbleBody) {
    LayoutInflater.from(context).inflate(R.layout.item_message_open_api_app, bubbleBody);

    textView = (TextView)bubbleBody.findViewById(R.id.textView);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, CurryManagers.pref.getFontSize());
    imageView = (ImageView)bubbleBody.findViewById(R.id.imageView);
    linkView = (TextView)bubbleBody.findViewById(R.id.linkView);
    linkView.setTextSize(TypedValue.COMPLEX_UNIT_SP, CurryManagers.pref.getFontSize());
    button = bubbleBody.findViewById(R.id.button);
    buttonText = (TextView)bubbleBody.findViewById(R.id.buttonText);
    buttonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, CurryManagers.pref.getFontSize() - 2);
    buttonImage = (ImageView)bubbleBody.findViewById(R.id.buttonImage);

    separator1 = bubbleBody.findViewById(R.id.separator1);
    separator2 = bubbleBody.findViewById(R.id.separator2);
    separator3 = bubbleBody.findViewById(R.id.separator3);

  }

  public void update(final OpenApiAppMessage m) {

    // Index 0 is text, 1 image, 2 link and 3 button; each entry is set to true when that block is
    // made visible, so the separator visibility can be derived afterwards.
    boolean[] hasBlock = { false, false, false, false };

    // `isBlank` treats null, empty and whitespace-only text alike, so any of these hides the text
    // block.
    if (StringUtils.isBlank(m.getText())) {
      textView.setVisibility(View.GONE);
    }
    else {
      hasBlock[0] = true;

      textView.setVisibility(View.VISIBLE);
      // The text is copied into a `SpannableString` so emoji spans can be attached before it is
      // displayed.
      Spannable spannable = new SpannableString(m.getText());
      EmojiUtil.setEmojiSpan(context, spannable);
      textView.setText(spannable);
    }

    if (StringUtils.isBlank(m.getImageUrl())) {
      imageView.setVisibility(View.GONE);
    }
    else {
      hasBlock[1] = true;

      imageView.setVisibility(View.VISIBLE);
      // The image is requested at a fixed 192x192 size.
      imageLoader.loadImage(imageView, UrlLoadableImage.createFixedSize(m.getImageUrl(),
          UrlFileType.OPEN_API_APP_MSG_IMAGE, 192, 192, false));
    }

    if (m.hasAppLink()) {
      hasBlock[2] = true;

      linkView.setVisibility(View.VISIBLE);
      // One span covers the whole link text, so a tap anywhere on it opens the app, the store, or
      // the fallback toast.
      LinkSpan googlePlayLinkSpan = new LinkSpan(m.getLinkUrlForAndroid(), m.getLinkGooglePlayUrl(), m.getAppName());
      SpannableString linkSpannableString = new SpannableString(m.getLinkText());
      linkSpannableString.setSpan(googlePlayLinkSpan, 0, linkSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      linkView.setText(linkSpannableString);
      // Without `LinkMovementMethod` the `ClickableSpan` never receives taps.
      linkView.setMovementMethod(LinkMovementMethod.getInstance());
    }
    else {
      linkView.setVisibility(View.GONE);
    }

    if (m.hasAppButton()) {
      hasBlock[3] = true;

      button.setVisibility(View.VISIBLE);
      buttonText.setText(m.getButtonText());
      // The listener is replaced on every `update` and captures this message, so a reused view
      // always acts for the message it currently shows.
      button.setOnClickListener(v -> openAppOrGoogePlay(v.getContext(), IAnalyticsService.OpenApiAppMessageActionType.button,
          m.getButtonUrlForAndroid(), m.getButtonGooglePlayUrl(), m.getAppName()));

      // The button image is optional: when its URL is blank only the image is hidden and the
      // button stays visible.
      if (StringUtils.isBlank(m.getButtonImageUrl())) {
        buttonImage.setVisibility(View.GONE);
      }
      else {
        buttonImage.setVisibility(View.VISIBLE);
        // Loads a 40x40 image and wraps it in a `RoundedLoadableImage` of the same size.
        RoundedLoadableImage roundedLoadableImage = new RoundedLoadableImage(
            UrlLoadableImage.createFixedSize(m.getButtonImageUrl(), UrlFileType.OPEN_API_APP_MSG_IMAGE, 40, 40, false),
            40, 40, 5);
        imageLoader.loadImage(buttonImage, roundedLoadableImage);
      }
    }
    else {
      button.setVisibility(View.GONE);
    }

    // Example: with only text and button visible, `hasBlock` is {true, false, false, true}, so
    // separator1 is shown and separators 2 and 3 are hidden, leaving one line between the two
    // blocks.
    separator1.setVisibility((hasBlock[0] && (hasBlock[1] || hasBlock[2] || hasBlock[3])) ? View.VISIBLE : View.GONE);
    separator2.setVisibility((hasBlock[1] && (hasBlock[2] || hasBlock[3])) ? View.VISIBLE : View.GONE);
    separator3.setVisibility((hasBlock[2] && (hasBlock[3])) ? View.VISIBLE : View.GONE);
  }

  /**
   * Tries three outcomes in order: start whatever app resolves `executeUrl`, otherwise open
   * `googlePlayUrl`, otherwise show a toast naming the app. Each outcome logs its own analytics
   * result.
   */
  private static void openAppOrGoogePlay(Context context, IAnalyticsService.OpenApiAppMessageActionType actionType,
      String executeUrl, String googlePlayUrl, String appName) {
    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(executeUrl));
    // A non-blank package name means some installed app can handle the execute URL.
    String packageName = Contexts.resolvePackageNameForIntent(context, i);
    if (!StringUtils.isBlank(packageName)) {
      // 実行
      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      context.startActivity(i);
      AnalyticsServices.getInstance().clickOnOpenApiAppMessage(appName, actionType,
          IAnalyticsService.OpenApiAppMessageActionResult.open_app);
    }
    else {
      if (! StringUtils.isBlank(googlePlayUrl)) {
        // ストアを開く
        i = new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayUrl));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
          // If no app handles the store URL the exception is swallowed, but `open_store` is still
          // recorded below.
          context.startActivity(i);
        } catch (ActivityNotFoundException e) {
          // No installed app handles the store URL; nothing is opened.
        }
        AnalyticsServices.getInstance().clickOnOpenApiAppMessage(appName, actionType,
            IAnalyticsService.OpenApiAppMessageActionResult.open_store);
      }
      else {
        // 存在しないAndroid版
        CurryUIs.showToast(context, context.getString(R.string.error_no_download_url_for_this_app, appName, "Android"));
        AnalyticsServices.getInstance().clickOnOpenApiAppMessage(appName, actionType,
            IAnalyticsService.OpenApiAppMessageActionResult.not_available);
      }
    }
  }

  /**
   * Carries the link's URLs and app name so that a tap can call `openAppOrGoogePlay` with the link
   * action type. Being static, it holds no reference to the enclosing view.
   */
  static class LinkSpan extends ClickableSpan {
    private final String executeUrl;
    private final String googlePlayUrl;

    private final String appName;

    public LinkSpan(String executeUrl, String googlePlayUrl, String appName) {
      this.executeUrl = executeUrl;
      this.googlePlayUrl = googlePlayUrl;
      this.appName = appName;
    }

    @Override
    public void onClick(View view) {
      openAppOrGoogePlay(view.getContext(),
          IAnalyticsService.OpenApiAppMessageActionType.link,
          executeUrl, googlePlayUrl, appName);
    }
  }
}

/*
 * Base for large media message views, generic over the message type. The constructor inflates the
 * subclass layout, attaches the long-click listener and sizes the caption text. update shows or
 * hides the caption from getText, sets a placeholder image, then calls predictSize with the screen
 * width minus padding. Subclasses supply the layout and the sizing.
 */
package com.obtazo.curry.message.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.ImageLoader;
import com.obtazo.volley.toolbox.NetworkImageView;

import org.apache.commons.lang3.StringUtils;

public abstract class MessageBigView<T extends DomainMessage> extends RelativeLayout {

    private static final int PADDING_IN_BIG_PICTURE_VIEW = 5;

    protected final boolean isSentByMe;

    protected final NetworkImageView bigMessageImage;

    protected final TextView bigMessageText;

    protected final ImageLoader imageLoader;

    /**
     * Padding is counted on both sides; if toPixel returned 15 on a 1080 px wide screen, the max
     * width would be 1080 - 30 = 1050.
     */
    private static int calcMaxWidth(Context context) {
        int paddingOffset = CurryUIs.toPixel(context, PADDING_IN_BIG_PICTURE_VIEW) * 2;
        return context.getResources().getDisplayMetrics().widthPixels - paddingOffset;
    }

    public MessageBigView(Context context, ImageLoader imageLoader, View.OnLongClickListener onLongClickListener, boolean isSentByMe) {
        super(context);
        this.imageLoader = imageLoader;
        this.isSentByMe = isSentByMe;

        // getLayoutResId runs inside this constructor, before subclass fields are assigned, so
        // implementations must not read them. With a non-null root, inflate returns the root, so
        // the listener is set on this view itself.
        View view = LayoutInflater.from(getContext()).inflate(getLayoutResId(), this);
        view.setOnLongClickListener(onLongClickListener);

        bigMessageImage = (NetworkImageView) findViewById(R.id.bigMessageImage);
        bigMessageText = (TextView) findViewById(R.id.bigMessageText);
        // The caption never goes below the text_size_1 integer; if that is 12 and the preference
        // is 14, then 14 - 4 = 10 is raised to 12.
        bigMessageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Math.max(
            context.getResources().getInteger(R.integer.text_size_1),
            CurryManagers.pref.getFontSize() - AbstractMessageView.FONT_DIZE_DIFF_BETWEEN_BIG_MEDIA_TEXT_AND_TEXT));
    }

    /**
     * The default null hides the caption unless a subclass overrides this.
     */
    protected String getText(T message) {
        return null;
    }

    public void update(final T message) {
        String text = getText(message);
        // isBlank treats null, empty and whitespace-only text alike; the text is also cleared so
        // no earlier caption remains.
        if (StringUtils.isBlank(text)) {
            bigMessageText.setVisibility(GONE);
            bigMessageText.setText("");
        } else {
            bigMessageText.setVisibility(VISIBLE);
            bigMessageText.setText(StringUtils.trim(text));
        }

        // Passes the shared CurryManagers.imageLoader rather than the imageLoader field.
        bigMessageImage.setDefaultImageResId(R.drawable.bg_pp_transparent, ImageView.ScaleType.CENTER_CROP, CurryManagers.imageLoader);

        // Runs last, after the caption visibility has been settled.
        predictSize(calcMaxWidth(getContext()));
    }

    protected abstract void predictSize(int maxWidth);

    protected abstract int getLayoutResId();

}

/*
 * Banner item that shows a button's title and icon from a ButtonBannerItemDto. The title is set as
 * soon as the view is built. The icon URL is handed to the shared image loader only when
 * updateView is called, so the owner decides when the network image loads.
 */
package com.obtazo.curry.forum.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.model.forum.banner.ButtonBannerItemDto;
import com.obtazo.volley.toolbox.NetworkImageView;

public class ButtonBannerItemView extends IForumBoardBannerItemView {
    private final TextView buttonBannerItemTextView;
    private final NetworkImageView buttonBannerItemImageView;
    private final ButtonBannerItemDto buttonBannerItemDto;

    public ButtonBannerItemView(Context context, ButtonBannerItemDto buttonBannerItemDto) {
        super(context);
        // Inflating with this view as root attaches the layout's children to it directly, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_button_banner_item, this);

        this.buttonBannerItemDto = buttonBannerItemDto;

        buttonBannerItemImageView = (NetworkImageView) findViewById(R.id.buttonBannerItemImageView);
        buttonBannerItemTextView = (TextView) findViewById(R.id.buttonBannerItemTextView);

        buttonBannerItemTextView.setText(buttonBannerItemDto.getTitle());
    }

    @Override
    public void updateView() {
        buttonBannerItemImageView.setImageUrl(buttonBannerItemDto.getIconUrl(), CurryManagers.imageLoader);
    }
}

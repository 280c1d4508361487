/*
 * A compact board header for article lists. It inflates its own layout into itself, and setInfo
 * puts a title into the text view and loads an icon URL through the shared image loader.
 */
package com.obtazo.curry.forum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.volley.toolbox.NetworkImageView;

public class VotingInfoInArticleListLayout extends RelativeLayout {
    private TextView boardTitleTextView;
    private NetworkImageView boardIconImageView;

    public VotingInfoInArticleListLayout(Context context) {
        this(context, null);
    }

    /**
     * The one-argument constructor delegates here, so inflation and view lookup happen on every
     * construction path.
     */
    public VotingInfoInArticleListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_voting_info_in_article_list, this, true);
        boardTitleTextView = (TextView) findViewById(R.id.boardTitleTextView);
        boardIconImageView = (NetworkImageView) findViewById(R.id.boardIcon);
    }

    /**
     * Each call overwrites both the title and the image URL, so the view can be rebound when
     * reused.
     */
    public void setInfo(String title, String url) {
        boardTitleTextView.setText(title);
          boardIconImageView.setImageUrl(url, CurryManagers.imageLoader);
    }
}

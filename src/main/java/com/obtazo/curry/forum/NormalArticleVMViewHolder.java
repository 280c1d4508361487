/*
 * Displays one article card whose picture arrangement is fixed per holder. The constructor turns a
 * picture count into a PictureDisplayType by ordinal, inflates the matching layout into a ViewStub
 * once, and caches its image and text views. bind then fills only the views that arrangement uses,
 * hands the article to the template view and installs the click handler. In builds not signed as
 * release, a long press also looks up the article creator's account and copies the username to the
 * clipboard.
 */
package com.obtazo.curry.forum;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.obtazo.curry.BuildConfig;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.chat.EmojiUtil;
import com.obtazo.curry.forum.model.ArticleViewModel;
import com.obtazo.curry.forum.view.AbstractArticleTemplateView;
import com.obtazo.curry.model.account.AccountDto;
import com.obtazo.curry.model.thumbor.ThumbnailUrl;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.volley.toolbox.NetworkImageView;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class NormalArticleVMViewHolder extends RecyclerView.ViewHolder {
    /**
     * Every display type the constructor can select needs an entry here: get would return null,
     * and unboxing it for setLayoutResource(int) throws NullPointerException.
     */
    private static final HashMap<ArticleViewModel.PictureDisplayType, Integer> layoutResourceIds = new HashMap<ArticleViewModel.PictureDisplayType, Integer>() {
        {
            put(ArticleViewModel.PictureDisplayType.EMPTY, R.layout.article_picture_empty);
            put(ArticleViewModel.PictureDisplayType.H, R.layout.article_picture_h);
            put(ArticleViewModel.PictureDisplayType.V, R.layout.article_picture_v);
            put(ArticleViewModel.PictureDisplayType.HV, R.layout.article_picture_hv);
            put(ArticleViewModel.PictureDisplayType.VH, R.layout.article_picture_vh);
            put(ArticleViewModel.PictureDisplayType.HH, R.layout.article_picture_hh);
            put(ArticleViewModel.PictureDisplayType.VVV, R.layout.article_picture_vvv);
        }
    };

    private final ArticleViewModel.PictureDisplayType pictureDisplayType;
    private final AbstractArticleTemplateView articleTemplateView;

    /**
     * findViewById returns null for ids the inflated layout lacks, so each switch case in bind may
     * touch only the views its own layout contains.
     */
    private NetworkImageView imageView1;
    private NetworkImageView imageView2;
    private NetworkImageView imageView3;
    private TextView textView1;
    private TextView textView2;

    private final OnClickListener<ArticleViewModel> onItemClickListener;

    public NormalArticleVMViewHolder(final View itemView, final int numberOfPictures, final OnClickListener<ArticleViewModel> onItemClickListener) {
        super(itemView);
        this.onItemClickListener = onItemClickListener;
        articleTemplateView = (AbstractArticleTemplateView) itemView.findViewById(R.id.articleTemplateView);
        // The count is used as an ordinal index into the enum, so 2 selects the third declared
        // constant; a value outside the enum's range throws ArrayIndexOutOfBoundsException.
        pictureDisplayType = ArticleViewModel.PictureDisplayType.values()[numberOfPictures];

        ViewStub viewStub = (ViewStub) itemView.findViewById(R.id.articleContentLayout);
        // A ViewStub inflates only once, which is why the layout is chosen here and stays fixed
        // for the holder's lifetime.
        initPictureLayout(viewStub);
    }

    private void initPictureLayout(ViewStub viewStub) {
        viewStub.setLayoutResource(layoutResourceIds.get(pictureDisplayType));
        View articleContentlayout = viewStub.inflate();
        imageView1 = (NetworkImageView) articleContentlayout.findViewById(R.id.imageView1);
        imageView2 = (NetworkImageView) articleContentlayout.findViewById(R.id.imageView2);
        imageView3 = (NetworkImageView) articleContentlayout.findViewById(R.id.imageView3);
        textView1 = (TextView) articleContentlayout.findViewById(R.id.textView1);
        textView2 = (TextView) articleContentlayout.findViewById(R.id.textView2);
    }

    public void bind(final ArticleViewModel articleViewModel) {
        // The list must hold as many entries as the chosen case reads: one for H and V, two for
        // HV, VH and HH, three for VVV. Fewer entries throw IndexOutOfBoundsException.
        List<ThumbnailUrl> thumbnailUrls = articleViewModel.resolveNormalThumbnailUrls();
        //empty does not require data
        switch (pictureDisplayType) {
            case H:
                // H is the only single-picture case that loads the medium size; V loads the small
                // size and fills the two text views.
                imageView1.setImageUrl(thumbnailUrls.get(0).resolveMedium(), CurryManagers.imageLoader);
                break;
            case V:
                imageView1.setImageUrl(thumbnailUrls.get(0).resolveSmall(), CurryManagers.imageLoader);
                String header = articleViewModel.getArticleBody().getHeader();
                textView1.setText(EmojiUtil.decorateEmoji(itemView.getContext(), StringUtils.trim(header), (int) textView1.getTextSize()));
                // Line breaks in the title become spaces, so it shows as one continuous run of
                // text.
                textView2.setText(EmojiUtil.decorateEmoji(itemView.getContext(), StringUtils.trim(articleViewModel.getTitle()).replaceAll("\n", " "), textView2.getTextSize()));
                break;
            case HV:
                // HV loads the first picture at medium size and the second at small; VH below does
                // the reverse, and HH loads both at small.
                imageView1.setImageUrl(thumbnailUrls.get(0).resolveMedium(), CurryManagers.imageLoader);
                imageView2.setImageUrl(thumbnailUrls.get(1).resolveSmall(), CurryManagers.imageLoader);
                break;
            case VH:
                imageView1.setImageUrl(thumbnailUrls.get(0).resolveSmall(), CurryManagers.imageLoader);
                imageView2.setImageUrl(thumbnailUrls.get(1).resolveMedium(), CurryManagers.imageLoader);
                break;
            case HH:
                imageView1.setImageUrl(thumbnailUrls.get(0).resolveSmall(), CurryManagers.imageLoader);
                imageView2.setImageUrl(thumbnailUrls.get(1).resolveSmall(), CurryManagers.imageLoader);
                break;
            case VVV:
                imageView1.setImageUrl(thumbnailUrls.get(0).resolveSmall(), CurryManagers.imageLoader);
                imageView2.setImageUrl(thumbnailUrls.get(1).resolveSmall(), CurryManagers.imageLoader);
                imageView3.setImageUrl(thumbnailUrls.get(2).resolveSmall(), CurryManagers.imageLoader);
                break;
        }

        // V uses the template view's two-argument bind with true; every other type uses the
        // one-argument overload.
        if (pictureDisplayType.equals(ArticleViewModel.PictureDisplayType.V))
            articleTemplateView.bind(articleViewModel, true);
        else
            articleTemplateView.bind(articleViewModel);

        // The listener is replaced on every bind, so a recycled holder reports the article it
        // currently shows.
        itemView.setOnClickListener(view -> onItemClickListener.onClick(articleViewModel));

        backdoorToCopyCurrygaId(articleViewModel);
    }

    private void backdoorToCopyCurrygaId(ArticleViewModel articleViewModel) {
        // Release-signed builds return before any long-click listener is installed.
        if ( BuildConfig.SIGNED_AS_RELEASE) {
            return;
        }
        // Returning true consumes the long press, so the normal click listener does not also fire.
        itemView.setOnLongClickListener(view -> {
            // The toast and clipboard copy run inside the consume callback, after the account
            // lookup has delivered its result.
            CurryManagers.accountService.findAccountByUid(articleViewModel.getCreatorUid(), true).consume(account -> {
                CurryUIs.showToast(itemView.getContext(), "Username '" + account.getUsername() + "' copied.");
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) itemView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip = android.content.ClipData.newPlainText("debug username", account.getUsername());
                clipboard.setPrimaryClip(clip);
            });
            return true;
        });
    }

}

/*
 * Shows up to six picked images as square thumbnails in two rows of three, each with a remove
 * button, and keeps their URIs in the same order as the slots. The constructor builds all six
 * slots once, hidden. addImage fills the next free slot, and onRemoveClick shifts later images
 * down so slot i always shows uris[i]. The second row is attached only while more than three
 * images are held. Listeners hear of each single removal before the list changes, and of the list
 * becoming empty after a removal.
 */
package com.obtazo.curry.forum.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.android.provider.Medias;
import com.obtazo.curry.targetedintent.TargetedIntentMatcher;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.volley.toolbox.NetworkImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreateArticleImagePreviewer extends LinearLayout {
    /**
     * Slot count: the constructor builds exactly this many slots and addImage refuses images
     * beyond it.
     */
    public static final int MAX_URIS = 6;
    /**
     * Picked images in slot order; entry i is shown by previewImageViews[i] and removed through
     * buttons[i].
     */
    private List<Uri> uris = new ArrayList<Uri>();
    private List<NetworkImageView> previewImageViews = new ArrayList<NetworkImageView>();
    private List<ImageButton> buttons = new ArrayList<ImageButton>();

    /**
     * Thumbnail height in pixels. For example, a 1080 px screen with 8 px padding gives (1080 - 30
     * - 16) / 3 = 344, using integer division.
     */
    private int squareSide;
    private OnRemoveAllPicturesListener onRemoveAllPicturesListener;
    private OnRemoveOnePicturesListener onRemoveOnePicturesListener;
    private final LinearLayout row1;
    private final LinearLayout row2;

    public void setOnRemoveAllPicturesListener(OnRemoveAllPicturesListener onRemoveAllPicturesListener) {
        this.onRemoveAllPicturesListener = onRemoveAllPicturesListener;
    }

    public interface OnRemoveOnePicturesListener {
        void onRemoved(Uri uri);
    }

    public void setOnRemoveOnePicturesListener(OnRemoveOnePicturesListener onRemoveOnePicturesListener) {
        this.onRemoveOnePicturesListener = onRemoveOnePicturesListener;
    }

    public CreateArticleImagePreviewer(Context context) {
        this(context, null);
    }

    public CreateArticleImagePreviewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        int width = CurryUIs.getScreenWidth(context);
        width -= 30;
        final int paddingLeft = context.getResources().getDimensionPixelSize(R.dimen.curry_padding_small_extra);
        width -= 2 * paddingLeft;
        squareSide = width / 3;
        // Rows are inflated without attaching. row2 is added to this layout only when a fourth
        // image arrives.
        row1 = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.picture_row, this, false);
        row2 = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.picture_row, this, false);
        addView(row1);
        for (int i = 0; i < MAX_URIS; i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.widget_create_article_image_previewer, this, false);
            // Zero width with weight 1 makes the three slots of a row share its width equally,
            // while the height stays fixed at squareSide.
            view.setLayoutParams(new LinearLayout.LayoutParams(0, squareSide, 1f));
            if (i < 3) {
                row1.addView(view);
            } else {
                row2.addView(view);
            }
            NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.previewImage);
            imageView.setOnClickListener(v -> onImageClick(v));
            previewImageViews.add(imageView);
            // INVISIBLE rather than GONE keeps an empty slot's share of the row, so filled
            // thumbnails keep their width.
            imageView.setVisibility(View.INVISIBLE);

            ImageButton imageButton = (ImageButton) view.findViewById(R.id.removeBtn);
            // Fixed slot index read back by onRemoveClick. Because images are shifted to close
            // gaps, the slot index is also the index in uris.
            imageButton.setTag(Integer.valueOf(i));
            imageButton.setOnClickListener(v -> onRemoveClick(v));
            imageButton.setVisibility(View.GONE);
            buttons.add(imageButton);
        }
    }

    public void init() {

    }

    public void addImage(Uri imageUri) {
        if (uris.size() >= MAX_URIS) {
            CurryUIs.showToast(getContext(), R.string.create_article_attach_pictures_over_limit);
            return;
        }

        // Slots are filled without gaps, so the current count is the first empty slot.
        int idx = uris.size();

        NetworkImageView child = previewImageViews.get(idx);
        child.setVisibility(View.VISIBLE);
        setImageFromUri(imageUri, child);
        // The tag is what onImageClick opens. It keeps the URI as given, not the file URI that
        // setImageFromUri may resolve.
        child.setTag(imageUri);
        buttons.get(idx).setVisibility(View.VISIBLE);
        uris.add(imageUri);
        // The getParent check stops row2 being added a second time, which addView would reject
        // because the view already has a parent.
        if (uris.size() > 3 && row2.getParent() == null) {
            addView(row2);
        }

    }

    private void setImageFromUri(Uri imageUri, NetworkImageView child) {
        if (imageUri != null) {
            String url;
            if (imageUri.toString().toLowerCase().contains("file://")) {
                url = imageUri.toString();
            } else {
                File file = Medias.findFile(getContext(), imageUri);
                if (file == null) {
                    child.setImageUrl(null, CurryManagers.imageLoader);
                    return;
                }
                imageUri = Uri.fromFile(file);
                url = imageUri.toString();
            }

            child.setImageUrl(url, CurryManagers.imageLoader);
        }
    }

    /**
     * Resets all six slots and detaches row2 without calling either listener.
     */
    public void removeAllImages() {
        uris.clear();
        for (int index = 0; index < MAX_URIS; index++) {
            NetworkImageView child = previewImageViews.get(index);
            child.setImageUrl(null, CurryManagers.imageLoader);
            buttons.get(index).setVisibility(View.GONE);
            child.setTag(null);
            child.setVisibility(View.INVISIBLE);
        }
        removeView(row2);
    }

    final void onImageClick(View v) {
        Uri uri = (Uri) v.getTag();
        if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The viewer is started only when TargetedIntentMatcher reports a matching activity.
            if (TargetedIntentMatcher.hasMatchedActivity(v.getContext(), intent)) {
                v.getContext().startActivity(intent);
            }
        }
    }

    final void onRemoveClick(View v) {
        // Unboxes the Integer slot index set in the constructor. A button is visible only for a
        // filled slot, so the index lies within uris.
        int idx = (int) v.getTag();
        if (onRemoveOnePicturesListener != null) {
            onRemoveOnePicturesListener.onRemoved(uris.get(idx));
        }
        // idx is a primitive int, so List.remove(int) removes by position, not by value.
        uris.remove(idx);
        // Example with four images [a,b,c,d] and slot 1 removed: uris becomes [a,c,d], slots 1 and
        // 2 reload c and d, and slots 3 to 5 are cleared and hidden.
        for (int index = idx; index < MAX_URIS; index++) {
            NetworkImageView child = previewImageViews.get(index);
            if (index < uris.size()) {
                Uri imageUri = uris.get(index);
                setImageFromUri(imageUri, child);
                buttons.get(index).setVisibility(View.VISIBLE);
                child.setTag(imageUri);
            } else {
                child.setImageDrawable(null);
                buttons.get(index).setVisibility(View.GONE);
                child.setTag(null);
                child.setVisibility(View.INVISIBLE);
            }
        }

        if (uris.isEmpty() && onRemoveAllPicturesListener != null) {
            onRemoveAllPicturesListener.onRemoved();
        }

        // Removing row2 when it is not a child has no effect, so this runs on every removal that
        // leaves three or fewer images.
        if (uris.size() <= 3) {
            removeView(row2);
        }
    }

    /**
     * Returns the internal list itself, so changes made by callers change this widget's state.
     */
    public List<Uri> getUris() {
        return uris;
    }

    public boolean isFull() {
        return uris.size() == MAX_URIS;
    }

    public interface OnRemoveAllPicturesListener {
        void onRemoved();
    }
}

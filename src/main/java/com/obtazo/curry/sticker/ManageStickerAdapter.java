/*
 * List adapter over a caller-owned, mutable list of sticker category rows, each showing a title, a
 * checkbox and a thumbnail. Tapping a row toggles whether its category is enabled, but the last
 * enabled one cannot be turned off. move reorders the list after a drag drop. Both paths end in
 * updated, which redraws the list and writes the full order and the disabled codes to preferences.
 * Each category's thumbnail is created once and cached by category.
 */
package com.obtazo.curry.sticker;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.model.sticker.StickerCategoryDto;
import com.obtazo.curry.model.sticker.StickerPackageDto;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.ImageLoader;
import com.obtazo.curry.util.LoadableImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ManageStickerAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * The same list object the activity built; move changes it in place.
     */
    private final List<CategoryItem> categoryItems;
    private final ImageLoader imageLoader;
    /**
     * Lets a recycled row reuse the LoadableImage already built for a category instead of creating
     * a new one on each bind.
     */
    private final Map<StickerCategoryDto, LoadableImage> loadableImageMap = new HashMap<StickerCategoryDto, LoadableImage>();

    public ManageStickerAdapter(Activity activity, List<CategoryItem> categoryItems, ImageLoader imageLoader) {
        this.activity = activity;
        this.categoryItems = categoryItems;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return categoryItems.size();
    }

    @Override
    public CategoryItem getItem(int position) {
        return categoryItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it changes when rows move.
        return position;
    }
    
    /**
     * Counts enabled rows by scanning the whole list on each tap.
     */
    private int getSelectedCount(){
        int result = 0;
        for(CategoryItem item: categoryItems){
            if(item.isSelected()) result++;
        }
        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_category, null);
            viewHolder = new ViewHolder();
            viewHolder.stickerTitleTextView = (TextView) convertView.findViewById(R.id.stickerItemTitle);
            viewHolder.stickerCategoryLayout = (RelativeLayout) convertView.findViewById(R.id.stickerCategoryLayout);
            viewHolder.stickerThumbnail = (ImageView) convertView.findViewById(R.id.stickerThumbnail);
            viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.selectCheckbox);
            // The click listener is installed once per inflated row and reads the position from
            // the tag at click time, so a recycled row acts on the item it currently shows.
            viewHolder.stickerCategoryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer pos = (Integer) v.getTag();
                    if (pos == null) return;

                    // With exactly one enabled row, tapping that row shows a toast and leaves it
                    // enabled. Tapping any other row toggles it.
                    if (getSelectedCount() == 1 && getItem(pos).isSelected()) {
                        CurryUIs.showToast(activity, R.string.sticker_select_at_least);
                    } else {
                        getItem(pos).setSelected(!getItem(pos).isSelected());
                        updated();
                    }
                }
            });

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final CategoryItem categoryItem = getItem(position);
        viewHolder.stickerTitleTextView.setText(categoryItem.packageDto.getTitle());
        viewHolder.checkbox.setChecked(categoryItem.isSelected);
        // Rewritten on every bind so the click listener sees this row's current position.
        viewHolder.stickerCategoryLayout.setTag(position);

        LoadableImage loadableImage;
        if (loadableImageMap.containsKey(categoryItem.categoryDto)) {
            loadableImage = loadableImageMap.get(categoryItem.categoryDto);
        } else {
            loadableImage = categoryItem.createThumbnail();
            loadableImageMap.put(categoryItem.categoryDto, loadableImage);
        }
        imageLoader.loadImage(viewHolder.stickerThumbnail, loadableImage);

        return convertView;
    }

    /**
     * remove finds the item through CategoryItem.equals, then inserts it at the final index. For
     * example, [A,B,C] with move(A,2) becomes [B,C] and then [B,C,A].
     */
    public void move(CategoryItem item, int to) {
        categoryItems.remove(item);
        categoryItems.add(to, item);
        updated();
    }

    /**
     * Saves the codes in the current row order, plus the codes of every unselected row.
     */
    private void updated(){
        notifyDataSetChanged();
        List<String> sortedCategories = new ArrayList<String>();
        List<String> disabledCategories = new ArrayList<String>();
        for(CategoryItem item: categoryItems){
            sortedCategories.add(item.categoryDto.getCode());
            if(!item.isSelected()) disabledCategories.add(item.categoryDto.getCode());
        }
        CurryManagers.pref.setSortedStickerCategories(sortedCategories);
        CurryManagers.pref.setDisabledStickerCategories(disabledCategories);
    }
    
    /**
     * One row: a category, its representative package and an enabled flag. equals and hashCode use
     * only categoryDto, so the flag does not affect equality, and move's remove locates items by
     * category alone.
     */
    static class CategoryItem {
        final StickerCategoryDto categoryDto;
        final StickerPackageDto packageDto;
        private boolean isSelected;

        public CategoryItem(StickerCategoryDto categoryDto, StickerPackageDto packageDto, boolean isSelected) {
            this.categoryDto = categoryDto;
            this.packageDto = packageDto;
            this.isSelected = isSelected;
        }

        public LoadableImage createThumbnail() {
            // A blank thumbnail path (null, empty or whitespace) falls back to the package's first
            // sticker, which requires the package to have at least one sticker.
            return StringUtils.isBlank(categoryDto.getThumbnailPath()) ? new StickerThumbnail(packageDto.getStickers().get(0)) : new StickerCategoryThumbnail(categoryDto);
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((categoryDto == null) ? 0 : categoryDto.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;
            CategoryItem other = (CategoryItem) obj;
            if (categoryDto == null) {
                if (other.categoryDto != null) return false;
            } else if (!categoryDto.equals(other.categoryDto)) return false;
            return true;
        }

        public final boolean isSelected() {
            return isSelected;
        }

        public final void setSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }

    }

    /**
     * Caches a row's child views in the row's tag so getView skips findViewById when a row is
     * recycled.
     */
    class ViewHolder {
        TextView stickerTitleTextView;
        CheckBox checkbox;
        RelativeLayout stickerCategoryLayout;
        ImageView stickerThumbnail;

    }
}

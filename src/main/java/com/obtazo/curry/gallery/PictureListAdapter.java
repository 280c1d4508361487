/*
 * Adapts a paged list of pictures to a grid of thumbnail cells with optional check boxes. The
 * shown count comes from setTotal, while only the loaded list from addAll or reset holds items, so
 * positions past the loaded end render as empty cells until more pages arrive. Each cell's views
 * carry the picture as a tag, which the click handlers read back, and the shared selection set
 * decides each box's checked state.
 */
package com.obtazo.curry.gallery;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obtazo.curry.R;
import com.obtazo.curry.android.provider.PictureInfo;
import com.obtazo.curry.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PictureListAdapter extends BaseAdapter {

  public interface PictureListAdapterListener {
    public void onThumbnailClick(PictureInfo pictureInfo);
  }

  private static class ViewHolder {
    ImageView thumbnail;
    AppCompatCheckBox selectedView;
  }

  private boolean multipleSelect;

  private final Context context;
  private final GalleryActivity.SelectedPictures selectedPictures;
  private final ImageLoader imageLoader;
  private final PictureListAdapterListener pictureListAdapterListener;

  private List<PictureInfo> pictures = new ArrayList<PictureInfo>();
  /**
   * Reported by getCount; setTotal does not call notifyDataSetChanged, so a new total shows at the
   * next notify from addAll, reset or setMultipleSelect.
   */
  private int total;


  public PictureListAdapter(Context context, ImageLoader imageLoader,
      GalleryActivity.SelectedPictures selectedPictures,
      PictureListAdapterListener pictureListAdapterListener) {
    this.context = context;
    this.imageLoader = imageLoader;
    this.selectedPictures = selectedPictures;
    this.pictureListAdapterListener = pictureListAdapterListener;
  }

  public void addAll(List<PictureInfo> result) {
    pictures.addAll(result);
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return total;
  }

  @Override
  public Object getItem(int index) {
    // Positions at or past the loaded size give null, which getView draws as a blank cell with a
    // hidden box.
    return index >= pictures.size() ? null : pictures.get(index);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  public int getLoadedCount() {
    return pictures.size();
  }

  /**
   * Lookup is by equals via indexOf. A picture not in the list gives index -1, so getNext returns
   * the first loaded picture and getPrev (index -2) returns null; at the last or first entry each
   * returns null.
   */
  public PictureInfo getNext(PictureInfo current) {
    return pictures.indexOf(current) + 1 >= pictures.size() ? null : pictures.get(pictures
        .indexOf(current) + 1);
  }

  public PictureInfo getPrev(PictureInfo current) {
    return pictures.indexOf(current) - 1 < 0 ? null : pictures
        .get(pictures.indexOf(current) - 1);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final PictureInfo pictureInfo = (PictureInfo) getItem(position);
    
    ViewHolder viewHolder = null;
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.item_gallery_picture, null);
      viewHolder = new ViewHolder();
      viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnailImageView);
      viewHolder.selectedView = (AppCompatCheckBox) convertView.findViewById(R.id.imageSelectView);

      viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The listeners are attached once per inflated cell, so they read the picture from the
          // view's tag, which is set again on every bind, rather than capturing a position.
          PictureInfo pictureInfo = (PictureInfo) v.getTag();
          if (pictureInfo != null) {
            pictureListAdapterListener.onThumbnailClick(pictureInfo);
          }
        }
      });

      viewHolder.selectedView.setOnClickListener(v -> {
        PictureInfo info = (PictureInfo) v.getTag();
        if (info!=null){
          selectedPictures.toggle(info);
          updateSelectedView(((AppCompatCheckBox) v), info);
        }
      });

      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    if (pictureInfo == null) {
      viewHolder.thumbnail.setTag(null);
      viewHolder.thumbnail.setImageDrawable(null);
    } else {
      // Compared by reference: a recycled cell already showing this same object skips a new load,
      // while any other picture, including an equal copy, starts one.
      if (viewHolder.thumbnail.getTag() != pictureInfo) {
        viewHolder.thumbnail.setTag(pictureInfo);
        imageLoader.loadImage(viewHolder.thumbnail, new PictureInfoThumbnail(pictureInfo));
      }
    }

    updateSelectedView(viewHolder.selectedView, pictureInfo);

    return convertView;
  }

  /**
   * Keeps the given list itself, so later addAll calls append to the caller's list.
   */
  public void reset(List<PictureInfo> result) {
    this.pictures = result;
    notifyDataSetChanged();
  }

  public void setMultipleSelect(boolean multipleSelect) {
    this.multipleSelect = multipleSelect;
    notifyDataSetChanged();
  }

  public void setTotal(int total) {
    this.total = total;
  }

  private void updateSelectedView(AppCompatCheckBox selectView, PictureInfo pictureInfo){
    if (pictureInfo == null) {
      selectView.setTag(null);
      selectView.setVisibility(View.GONE);
    } else {
      selectView.setTag(pictureInfo);
      selectView.setVisibility(multipleSelect ? View.VISIBLE : View.GONE);
      if (selectedPictures.contains(pictureInfo)) {
        selectView.setChecked(true);
      } else {
        selectView.setChecked(false);
      }
    }
  }
}

/*
 * Feeds a list of AlbumInfo into an AdapterView, drawing each row as a thumbnail, album name and
 * image count, and reporting taps to an OnAlbumClickListener. The list starts empty and is
 * replaced wholesale by reset, which also tells the view to redraw. Rows are recycled through a
 * ViewHolder stored as each row view's tag, and the holder also remembers which album the row
 * currently shows.
 */
package com.obtazo.curry.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtazo.curry.R;
import com.obtazo.curry.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AlbumListAdapter extends BaseAdapter {
	private final Context context;
	private final ImageLoader imageLoader;
	private final OnAlbumClickListener onAlbumClickListener;
	
	private List<AlbumInfo> albums = new ArrayList<AlbumInfo>();

	public AlbumListAdapter(Context context, ImageLoader imageLoader, OnAlbumClickListener onAlbumClickListener) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.onAlbumClickListener = onAlbumClickListener;
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a different album after a reset that
		// reorders the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AlbumInfo album = (AlbumInfo)getItem(position);

		final ViewHolder viewHolder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gallery_album, null);
			
			viewHolder = new ViewHolder();
			viewHolder.thumbnail = (ImageView)convertView.findViewById(R.id.thumbnailImageView);
			viewHolder.name = (TextView)convertView.findViewById(R.id.albumNameTextView);
			viewHolder.imageCount = (TextView)convertView.findViewById(R.id.imageCountTextView);
			convertView.setTag(viewHolder);
			
			// The listener is set only once per inflated row and reads the holder's album at tap
			// time, so a recycled row reports whichever album was bound to it last rather than the
			// one it was created for.
			convertView.setOnClickListener(v -> {
				final ViewHolder v1 = (ViewHolder)v.getTag();
				if (v1 != null) {
					onAlbumClickListener.onAlbumClick(v1.album);
				}
			});
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		viewHolder.album = album;
		viewHolder.name.setText(album.getAlbumName());
		viewHolder.imageCount.setText(String.valueOf(album.getImageCount()));
		// The thumbnail request wraps the album's own picture fields in a PictureInfoThumbnail.
		imageLoader.loadImage(viewHolder.thumbnail, new PictureInfoThumbnail(album));

		return convertView;
	}

	public void reset(List<AlbumInfo> result) {
		// The caller's list becomes the backing list by reference, so later changes the caller
		// makes to it show up here.
		this.albums = result;
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		ImageView thumbnail;
		TextView name;
		TextView imageCount;
		public AlbumInfo album;
	}

	public interface OnAlbumClickListener {
		void onAlbumClick(AlbumInfo album);
	}
}

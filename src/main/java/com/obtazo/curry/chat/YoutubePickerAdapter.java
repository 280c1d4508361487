/*
 * Holds the search-result videos and binds each one to a row that shows its title and
 * medium-quality thumbnail. Rows are only appended through add or cleared through reset, and both
 * redraw the whole list. A tap reports the row's current video to the listener given at
 * construction.
 */
package com.obtazo.curry.chat;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.forum.OnClickListener;
import com.obtazo.curry.youtube.YoutubeVideo;
import com.obtazo.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class YoutubePickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	class YoutubeViewHolder extends RecyclerView.ViewHolder {

		private final TextView titleTextView;
		private final NetworkImageView youtubeThumbnailView;
		/**
		 * Replaced on every bind, so a recycled row reports the video it shows now and not the one
		 * it was created for.
		 */
		private YoutubeVideo video;

		public YoutubeViewHolder(View itemView) {
			super(itemView);

			titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
			youtubeThumbnailView = (NetworkImageView) itemView.findViewById(R.id.youtubeThumbnailView);

			// Don't pass video directly because video is not ready when init OnClickListener
			itemView.setOnClickListener(v -> onClickListener.onClick(video));
		}

		public void bind(YoutubeVideo video) {
			this.video = video;

			titleTextView.setText(video.getTitle());

			// The thumbnail is fetched through the shared CurryManagers.imageLoader.
			youtubeThumbnailView.setImageUrl(video.getMqThumbnailUrl(), CurryManagers.imageLoader);

		}
	}

	private List<YoutubeVideo> videos = new ArrayList<YoutubeVideo>();

	private OnClickListener<YoutubeVideo> onClickListener;

	public YoutubePickerAdapter(OnClickListener<YoutubeVideo> onClickListener) {
		this.onClickListener = onClickListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
		return new YoutubeViewHolder(inflater.inflate(R.layout.item_youtube_video, viewGroup, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// onCreateViewHolder only creates YoutubeViewHolder, so this check holds for every row.
		if (holder instanceof YoutubeViewHolder) {
			YoutubeViewHolder vh = (YoutubeViewHolder) holder;

			vh.bind(videos.get(position));
		}
	}

	public void add(List<YoutubeVideo> items) {
		videos.addAll(items);
		// Redraws the whole list rather than only the new range.
		notifyDataSetChanged();
	}

	public void reset() {
		videos.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return videos.size();
	}

}

/*
 * Backs a category picker with a fixed header row at position 0 followed by one row per board
 * category. The constructor asks forumDaemon.listCategories(0, 100) for the categories, and the
 * asynchronous result replaces the list and refreshes any attached view. Every adapter position is
 * therefore one more than the list index, which getCount, getItem and getView all rely on.
 * getDropDownView reuses getView's rows and then collapses the header and hides the separator on
 * the last row.
 */
package com.obtazo.curry.forum;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.model.forum.BoardCategoryFullDto;
import com.obtazo.future.Consumer;
import com.obtazo.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class SelectBoardCategoryAdapter extends BaseAdapter{
	
	/**
	 * Filled only by the constructor's callback; until that result arrives it is empty and the
	 * adapter shows only the header.
	 */
	private final List<BoardCategoryFullDto> boardCategories = new ArrayList<>();

	public SelectBoardCategoryAdapter() {
		CurryManagers.forumDaemon.listCategories(0, 100).consume(new Consumer<List<BoardCategoryFullDto>>() {

			@Override
			public void accept(List<BoardCategoryFullDto> dtos) throws Exception {
				boardCategories.clear();
				boardCategories.addAll(dtos);
				notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public int getCount() {
		// The extra row is the header, so an empty list still gives a count of 1.
		return boardCategories.size() + 1;
	}

	@Override
	public BoardCategoryFullDto getItem(int position) {
		// Valid only for positions 1 and up; position 0 is the header and would ask for index -1.
		return boardCategories.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			View view;
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_board_category_header, parent, false);
			return view;
		} else {
			ViewHolder viewHolder;
			// Header views are inflated without a tag, so the tag check stops a recycled header
			// from being used as a category row.
			if (convertView != null && convertView.getTag() != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_board_category, parent, false);
				viewHolder = new ViewHolder();
				
				viewHolder.categoryTitle = (TextView) convertView.findViewById(R.id.categoryTitle);
				viewHolder.categoryIcon = (NetworkImageView) convertView.findViewById(R.id.categoryIcon);
				viewHolder.separator = (ImageView) convertView.findViewById(R.id.separator);
				
				convertView.setTag(viewHolder);
			}
			
			BoardCategoryFullDto fullDto = getItem(position);
			
			viewHolder.categoryTitle.setText(fullDto.getI18nTitle());
			// The default image is set before the URL so the row shows the local icon while the
			// network image loads or if it fails.
			viewHolder.categoryIcon.setDefaultImageResId(R.drawable.default_board_category_icon, ImageView.ScaleType.FIT_CENTER, CurryManagers.imageLoader);
			viewHolder.categoryIcon.setImageUrl(fullDto.getCategory().getIconUrl().resolveSmall(), CurryManagers.imageLoader);
			return convertView;
		}
	}
	

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Builds the row through getView and then adjusts it for the dropdown list only.
		View view = getView(position, convertView, parent);
		if(position != 0){
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			// The last category row has no separator below it: with 3 categories getCount is 4, so
			// position 3 hides its separator.
			viewHolder.separator.setVisibility(position == this.getCount() -1 ? View.GONE : View.VISIBLE);
		}else{
			view.findViewById(R.id.categoryTitle).setVisibility(View.GONE);

			// The header is collapsed to zero height so it takes no space in the dropdown, while
			// the closed picker can still show it.
			ViewGroup.LayoutParams param = view.getLayoutParams();
			param.height = 0;
			view.setLayoutParams(param);
		}
		return view;
	}

	class ViewHolder {
		
		public TextView categoryTitle;
		public NetworkImageView categoryIcon;
		public ImageView separator;
		
	}

}

/*
 * Holds the back-to-board row and wires its backToGroup view to the click listener handed in by
 * the adapter.
 */
package com.obtazo.curry.forum.view.reply;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obtazo.curry.R;

public class ArticleBackToBoardViewHolder extends RecyclerView.ViewHolder {

	public ArticleBackToBoardViewHolder(View itemView, View.OnClickListener onClickListener) {
		super(itemView);
		itemView.findViewById(R.id.backToGroup).setOnClickListener(onClickListener);
	}
}

/*
 * Holds a RecyclerView row that carries no article data. Each tap starts the intent returned by
 * ExternalIntents.createGooglePlayIntent, called with the row's context and null.
 */
package com.obtazo.curry.forum;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obtazo.curry.util.ExternalIntents;

public class UnknownArticleViewHolder extends RecyclerView.ViewHolder {

    public UnknownArticleViewHolder(final View itemView) {
        super(itemView);
        // The listener is set once here because its action does not depend on any bound data.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ExternalIntents.createGooglePlayIntent(itemView.getContext(), null);
                itemView.getContext().startActivity(intent);
            }
        });
    }
}

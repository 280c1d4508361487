/*
 * Shows a single message row whose text and click action are fully reset on every bind. The int
 * overload resolves a string resource through the construction context and delegates to the String
 * overload.
 */
package com.obtazo.curry.forum;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtazo.curry.R;

public class NoDataRemindTextViewHolder extends RecyclerView.ViewHolder {
    private final TextView textView;
    private final Context context;
    public NoDataRemindTextViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context)
                .inflate(R.layout.item_no_data_remind_text, parent, false));
        this.context = context;
        textView = (TextView)itemView.findViewById(R.id.text);
    }

    public void bind(String text, View.OnClickListener onClickListener){
        if(text != null){
            textView.setText(text);
        }else{
            // A null text clears the view, so text from the item this holder showed before
            // recycling does not linger.
            textView.setText("");
        }

        if(onClickListener != null){
            itemView.setOnClickListener(onClickListener);
        }else{
            // Passing null removes any listener left by an earlier bind.
            itemView.setOnClickListener(null);
        }
    }
    public void bind(int textId, View.OnClickListener onClickListener){
        bind(context.getString(textId), onClickListener);
    }
}

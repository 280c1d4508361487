/*
 * Holds one row of the earn-points guide and fills it by position. Position 0 shows a description,
 * the first guide title and +100, with no button. Position 1 hides the description, shows the
 * second guide title and +10, and wires its button to open AdColonyV4VCActivity.
 */
package com.obtazo.curry.exp.pointcenter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obtazo.curry.R;
import com.obtazo.curry.adcolony.AdColonyV4VCActivity;

public class EarnPointGuideViewHolder extends RecyclerView.ViewHolder {
    private final TextView titleTextView;
    private final TextView pointTextView;
    private final TextView descTextView;
    private final Button actionBtn;

    public EarnPointGuideViewHolder(View itemView) {
        super(itemView);
        titleTextView = (TextView) itemView.findViewById(R.id.guide);
        pointTextView = (TextView) itemView.findViewById(R.id.point);
        descTextView = (TextView) itemView.findViewById(R.id.descTextView);
        actionBtn = (Button) itemView.findViewById(R.id.btn);
    }

    /**
     * Both cases set the visibility of the description and the button, so a holder reused between
     * positions 0 and 1 shows the right views.
     */
    public void bind(String guide, int position) {
        switch (position){
            case 0:
                descTextView.setVisibility(View.VISIBLE);
                descTextView.setText(R.string.point_center_earn_point_desc1);
                titleTextView.setText(R.string.point_center_earn_point_guide1);
                pointTextView.setText("+" + 100);
                actionBtn.setVisibility(View.GONE);
                break;
            case 1:
                descTextView.setVisibility(View.GONE);
                titleTextView.setText(R.string.point_center_earn_point_guide2);
                actionBtn.setVisibility(View.VISIBLE);
                // The listener is replaced on every bind and starts the activity from the row
                // view's context.
                actionBtn.setOnClickListener(view -> itemView.getContext().startActivity(new Intent(itemView.getContext(), AdColonyV4VCActivity.class)));
                pointTextView.setText("+" + 10);
                break;
        }
    }

}

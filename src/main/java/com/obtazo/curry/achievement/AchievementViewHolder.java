/*
 * Holds the views of one achievement row and fills them from an achievement: medal name,
 * description, and an icon loaded through the shared image loader. Owned medals show on white with
 * a full-color icon, accent-colored description and a visible achieved mark. Other medals show on
 * the selected-color background with a grayscale icon, light gray description and the mark hidden.
 */
package com.obtazo.curry.achievement;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.model.achievement.AchievementDto;
import com.obtazo.curry.model.achievement.MedalDto;
import com.obtazo.volley.toolbox.NetworkImageView;

public class AchievementViewHolder extends RecyclerView.ViewHolder {
    private final View itemView;
    private final NetworkImageView medalIconView;
    private final TextView medalCodeView;
    private final TextView description;
    private final ImageView imageAchieved;

    public static AchievementViewHolder create(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = layoutInflater.inflate(R.layout.item_achievement, parent, false);
        return new AchievementViewHolder(itemView);
    }

    public AchievementViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        this.medalIconView = (NetworkImageView) itemView.findViewById(R.id.medalIconView);
        // Despite the field name, bind puts the medal's name in this view.
        this.medalCodeView = (TextView) itemView.findViewById(R.id.medalNameTextView);
        this.description = (TextView) itemView.findViewById(R.id.descriptionTextView);
        this.imageAchieved = (ImageView) itemView.findViewById(R.id.imageAchieved);
    }

    public void bind(AchievementDto achievementDto) {
        MedalDto medal = achievementDto.getMedal();

        medalCodeView.setText(medal.getName());
        description.setText(medal.getDescription());

        // image
        medalIconView.setImageUrl(medal.getIconUrl().getOriginal(), CurryManagers.imageLoader);

        // select / gray
        boolean owned = achievementDto.isOwned();
        Context context = medalCodeView.getContext();

        final Resources res = context.getResources();
        // Saturation 0 turns the icon grayscale; the filter is built on each bind, though only
        // unowned rows use it.
        final ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        final ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(matrix);

        // Both branches set background, icon filter, text color and mark visibility, because a
        // recycled holder keeps the last row's values; for example, clearing the filter with null
        // on an owned row stops a gray icon carrying over from an unowned one.
        if (!owned) {
            itemView.setBackgroundColor(res.getColor(R.color.curry_selected));
            medalIconView.setColorFilter(colorMatrixColorFilter);
            description.setTextColor(res.getColor(R.color.curry_light_gray));

            imageAchieved.setVisibility(View.GONE);
        } else {
            itemView.setBackgroundColor(res.getColor(android.R.color.white));
            medalIconView.setColorFilter(null);
            description.setTextColor(res.getColor(R.color.color_accent));

            imageAchieved.setVisibility(View.VISIBLE);
        }
    }
}

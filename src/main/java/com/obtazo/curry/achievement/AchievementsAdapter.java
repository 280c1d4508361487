/*
 * Supplies a fixed list of achievements to a RecyclerView, one row per entry, with a single view
 * type whose holders are created and bound by AchievementViewHolder.
 */
package com.obtazo.curry.achievement;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.obtazo.curry.model.achievement.AchievementDto;

import java.util.List;

public class AchievementsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied; changes to the list need a notify call on the adapter to
     * show.
     */
    private List<AchievementDto> achievementDtos;

    public AchievementsAdapter(List<AchievementDto> achievementDtos) {
        this.achievementDtos = achievementDtos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return AchievementViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates AchievementViewHolder instances.
        AchievementViewHolder viewHolder = (AchievementViewHolder) holder;
        viewHolder.bind(achievementDtos.get(position));
    }

    @Override
    public int getItemCount() {
        return achievementDtos.size();
    }
}

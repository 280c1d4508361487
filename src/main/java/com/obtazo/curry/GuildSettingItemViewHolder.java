/*
 * Binds one AliasInBoardDto to a recycled guild-setting row and reports clicks on the whole row
 * with the item bound last.
 */
package com.obtazo.curry;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obtazo.curry.databinding.ItemGuildSettingBinding;
import com.obtazo.curry.forum.OnClickListener;
import com.obtazo.curry.model.forum.AliasInBoardDto;

class GuildSettingItemViewHolder extends RecyclerView.ViewHolder {

    private ItemGuildSettingBinding binding;

    private AliasInBoardDto aliasInBoardDto;

    GuildSettingItemViewHolder(final OnClickListener<AliasInBoardDto> onClickListener, final ItemGuildSettingBinding binding) {

        super(binding.getRoot());

        this.binding = binding;

        // One listener is set per holder and reads the field at click time, so after recycling it
        // passes the newly bound item, and it passes null if the row is clicked before any bind.
        this.binding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.onClick(aliasInBoardDto);
            }
        });

    }

    public void bind (AliasInBoardDto aliasInBoardDto) {
        this.aliasInBoardDto = aliasInBoardDto;
        binding.setAliasInBoardDto(aliasInBoardDto);
        // Applies the binding now rather than on the next frame, so a recycled row does not show
        // the previous item's data.
        binding.executePendingBindings();
    }


}

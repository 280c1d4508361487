/*
 * Wraps another RecyclerView adapter and splices a list of sponsored campaign rows into its items
 * just after the first two base rows. isCampaign and positionToIndex translate each position so
 * that view types, holder creation and binding go either to the campaign layout or to the base
 * adapter at a shifted index. Any change reported by the base adapter, and any reset or addition
 * of campaigns, triggers a full refresh because every position after the splice point moves.
 */
package com.obtazo.curry.forum;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.model.forum.campaign.ForumCampaignDto;
import com.obtazo.volley.toolbox.CircleNetworkImageView;
import com.obtazo.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class InjectCampaignArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Marker view type that routes onCreateViewHolder to the campaign layout; it has to differ
     * from every type the base adapter returns, or base rows would be inflated as campaign rows.
     */
    public static final int CAMPAIGN_VIEW_TYPE = 0x80000001;

    private RecyclerView.Adapter baseAdapter;

    private final List<ForumCampaignDto> campaigns = new ArrayList<>();

    /**
     * Number of base rows shown before the campaigns. For example, with 3 campaigns and 10 base
     * rows the list has 13 rows: positions 0-1 are base 0-1, 2-4 are campaigns 0-2, and 5-12 are
     * base 2-9.
     */
    private static final int INSERT_AT_INDEX = 2;

    public InjectCampaignArticleAdapter(RecyclerView.Adapter baseAdapter) {
        this.baseAdapter = baseAdapter;
        // Every base change, whatever its range, is forwarded as a full refresh, since base
        // positions no longer match outer positions once campaigns are inserted.
        this.baseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                InjectCampaignArticleAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                InjectCampaignArticleAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                InjectCampaignArticleAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                InjectCampaignArticleAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                InjectCampaignArticleAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * True for positions from 2 up to 2 plus the campaign count, exclusive; it does not look at
     * the base count, so getItemCount is what keeps positions in range.
     */
    private boolean isCampaign(int position) {
        return position >= INSERT_AT_INDEX && position < campaigns.size() + 2;
    }

    // maps an adapter position to an index into either the campaign list or the base adapter
    private int positionToIndex(int position) {
        // Positions before the splice map unchanged, campaign positions subtract the splice index,
        // and later base positions subtract the campaign count; for example, position 5 with 3
        // campaigns gives base index 2.
        if (position < INSERT_AT_INDEX) return position;
        if (isCampaign(position)) return position - INSERT_AT_INDEX;
        else return position - campaigns.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isCampaign(position) ? CAMPAIGN_VIEW_TYPE : baseAdapter.getItemViewType(positionToIndex(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == CAMPAIGN_VIEW_TYPE ?
                new SponsoredStoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sponsored_story, parent, false))
                : baseAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isCampaign(position)) bindCampaign((SponsoredStoryViewHolder) holder, campaigns.get(positionToIndex(position)));
        else baseAdapter.onBindViewHolder(holder, positionToIndex(position));
    }

    private void bindCampaign(SponsoredStoryViewHolder viewHolder, ForumCampaignDto campaign) {
        viewHolder.articleTitleTextView.setText(campaign.getContent());
        viewHolder.articlePictureImageView.setImageUrl(campaign.getImageUrl(), CurryManagers.imageLoader);

        // Tapping a campaign opens its URL with an ACTION_VIEW intent started from the row's
        // context.
        viewHolder.itemView.setOnClickListener((v) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(campaign.getUrl()));
            v.getContext().startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // With fewer than two base rows the campaigns are left out entirely, so an empty or
        // one-row list shows no sponsored rows.
        return baseAdapter.getItemCount() < INSERT_AT_INDEX ? baseAdapter.getItemCount() : baseAdapter.getItemCount() + campaigns.size();
    }

    public void reset() {
        campaigns.clear();
        notifyDataSetChanged();
    }

    /**
     * Campaigns are appended to those already held; call reset first to replace them.
     */
    public void addCampaigns(List<ForumCampaignDto> campaigns) {
        this.campaigns.addAll(campaigns);
        notifyDataSetChanged();
    }

    public static class SponsoredStoryViewHolder extends RecyclerView.ViewHolder {
        final CircleNetworkImageView creatorIconImageView;
        final TextView articleTitleTextView;
        final NetworkImageView articlePictureImageView;
        final TextView extraTextView;

        public SponsoredStoryViewHolder(View itemView) {
            super(itemView);

            this.articlePictureImageView = (NetworkImageView) itemView.findViewById(R.id.articlePictureImageView);
            this.articlePictureImageView.setDefaultImageResId(R.drawable.default_board_icon, ImageView.ScaleType.FIT_CENTER, CurryManagers.imageLoader);
            this.creatorIconImageView = (CircleNetworkImageView) itemView.findViewById(R.id.creatorIconImageView);
            this.articleTitleTextView = (TextView) itemView.findViewById(R.id.articleTitleTextView);
            this.articleTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, CurryManagers.pref.getFontSize());
            this.extraTextView = (TextView) itemView.findViewById(R.id.extraTextView);
            this.extraTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, CurryManagers.pref.getFontSize() - 4);
        }
    }
}

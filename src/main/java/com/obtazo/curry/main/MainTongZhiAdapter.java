/*
 * Backs a RecyclerView that shows one list drawn from two sources: up to three notice rows on top,
 * each with its own background color, followed by every tongZhi item. Adapter positions below
 * visibleNoticeSize() index into baseNotices, and later positions are shifted down into
 * tongZhiItems. getItemViewType picks a TongZhiType from the item's class and returns its ordinal,
 * which onCreateViewHolder turns back into a constant to choose the layout and holder. Holders
 * handle their own clicks: they record read or hidden state through the shared managers and notify
 * the adapter so the row is rebound.
 */
package com.obtazo.curry.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.chat.EmojiUtil;
import com.obtazo.curry.forum.view.AccountAliasImageVm;
import com.obtazo.curry.model.tongzhi.ArticleDeletedTongZhiBody;
import com.obtazo.curry.model.tongzhi.ITongZhiBody;
import com.obtazo.curry.notice.BaseNotice;
import com.obtazo.curry.notice.StickerThumbnailNotice;
import com.obtazo.curry.tongzhi.TongZhiItem;
import com.obtazo.curry.widget.AsyncTextViewVm;
import com.obtazo.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainTongZhiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Sets the per-slot background of unread notices and, through its length, how many notices
     * show at once; notices beyond that stay in baseNotices unseen until a visible one is hidden.
     */
    private static final int[] NOTICE_COLORS = new int[]{
            Color.parseColor("#649ded"),
            Color.parseColor("#11bdba"),
            Color.parseColor("#ffa200")
    };

    private final List<TongZhiItem> tongZhiItems = new ArrayList<>();
    /**
     * Appended by addAll and emptied by clearAll; it may hold more entries than are displayed.
     */
    private final List<BaseNotice> baseNotices = new ArrayList<>();
    private final Context context;
    /**
     * One-shot color override for the next notice bind, set when a notice is hidden so that the
     * row moved into the last slot inherits the freed color; zero means no override.
     */
    private int noticeColor;

    public MainTongZhiAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        RecyclerView.ViewHolder holder = null;

        // viewType is always an ordinal produced by getItemViewType, so values()[viewType]
        // recovers the same constant.
        switch (TongZhiType.values()[viewType]) {
            case NOTICE:
                holder = new NoticeViewHolder(layoutInflater.inflate(R.layout.item_notice, viewGroup, false));
                break;
            case STICKER:
                holder = new StickerThumbnailNoticeViewHolder(layoutInflater.inflate(R.layout.item_notice, viewGroup, false));
                break;
            case TONG_ZHI_DELETE:
                holder = new TongZhiDeleteViewHolder(layoutInflater.inflate(R.layout.item_tong_zhi_delete, viewGroup, false));
                break;
            case TONG_ZHI:
                holder = new TongZhiViewHolder(layoutInflater.inflate(R.layout.item_tong_zhi, viewGroup, false));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // TongZhiViewHolder extends TongZhiDeleteViewHolder, so this branch binds both tongZhi
        // layouts; StickerThumbnailNoticeViewHolder likewise falls into the notice branch.
        if (holder instanceof TongZhiDeleteViewHolder) {
            TongZhiDeleteViewHolder tongZhiDeleteViewHolder = (TongZhiDeleteViewHolder) holder;
            // Example: with 5 notices and 10 items, 3 notices are visible, so position 4 maps to
            // tongZhiItems index 1.
            int tongZhiPosition = getTongZhiPosition(position);
            tongZhiDeleteViewHolder.onBind(tongZhiItems.get(tongZhiPosition));
        } else if (holder instanceof NoticeViewHolder) {
            ((NoticeViewHolder) holder).onBind(baseNotices.get(position), noticeColor != 0 ? noticeColor : NOTICE_COLORS[position]);
            // Clearing the override after one use puts later binds back on the positional color;
            // notice positions are below three here, so NOTICE_COLORS[position] stays in range.
            noticeColor = 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        TongZhiType type;

        if (position < visibleNoticeSize()) {
            BaseNotice baseNotice = baseNotices.get(position);
            // Sticker notices get their own view type so that they bind through the holder that
            // shows a thumbnail.
            type = baseNotice instanceof StickerThumbnailNotice ? TongZhiType.STICKER : TongZhiType.NOTICE;
        } else {
            int tongZhiPosition = position - visibleNoticeSize();
            TongZhiItem tongZhiItem = tongZhiItems.get(tongZhiPosition);
            Class<? extends ITongZhiBody> tongZhiType = tongZhiItem.getTongZhiType();
            // isAssignableFrom is true when the item's body type is ArticleDeletedTongZhiBody or
            // one of its supertypes; those rows use the delete layout, which has no avatar.
            type = tongZhiType.isAssignableFrom(ArticleDeletedTongZhiBody.class) ? TongZhiType.TONG_ZHI_DELETE : TongZhiType.TONG_ZHI;
        }

        return type.ordinal();
    }

    @Override
    public int getItemCount() {
        // Example: 5 notices and 10 items give 3 + 10 = 13 rows.
        return visibleNoticeSize() + tongZhiItems.size();
    }

    /**
     * Counts every stored notice, including those beyond the visible limit.
     */
    public int getNoticeCount() {
        return baseNotices.size();
    }

    private int getTongZhiPosition(int position) {
        return position - visibleNoticeSize();
    }

    private int visibleNoticeSize() {
        return Math.min(NOTICE_COLORS.length, baseNotices.size());
    }

    public void clearAll() {
        tongZhiItems.clear();
        baseNotices.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<TongZhiItem> newItems, List<BaseNotice> newNoticeList) {
        tongZhiItems.addAll(newItems);
        baseNotices.addAll(newNoticeList);
        notifyDataSetChanged();
    }

    /**
     * Returns null when no tongZhi item is loaded; otherwise returns the ID of the last item
     * appended.
     */
    public String findLastTongZhiId() {
        return tongZhiItems.isEmpty() ? null : tongZhiItems.get(tongZhiItems.size() - 1).getTongZhiId();
    }

    class NoticeViewHolder extends RecyclerView.ViewHolder {

        protected final NetworkImageView image;
        final TextView content;
        final TextView time;
        final ImageView hide;

        private BaseNotice notice;
        private int backgroundColor;

        public NoticeViewHolder(View itemView) {
            super(itemView);

            // Runs the notice's own click action and marks it read. It then rebinds the row so it
            // turns white with a grey hide icon, and persists the change through the notice
            // manager.
            itemView.setOnClickListener(v -> {
                notice.onNoticeClick(v.getContext());
                notice.setRead(true);
                notifyItemChanged(getAdapterPosition());
                CurryManagers.noticeManager.updateNotice(notice);
            });

            image = itemView.findViewById(R.id.imageView);
            content = itemView.findViewById(R.id.contentView);
            time = itemView.findViewById(R.id.timeView);
            hide = itemView.findViewById(R.id.hideNoticeImageView);

            hide.setOnClickListener(v -> {
                // getAdapterPosition() is negative while the holder has no adapter position, for
                // example during a pending removal, and the click is ignored then.
                if (getAdapterPosition() >= 0) {
                    notice.setRead(true);
                    notice.setHide(true);
                    CurryManagers.noticeManager.updateNotice(notice);

                    baseNotices.remove(getAdapterPosition());
                    notifyItemRemoved(getAdapterPosition());

                    // if enough notices remain, show the next hidden one in the last visible slot with the freed color
                    if (baseNotices.size() >= NOTICE_COLORS.length) {
                        // Example: with 4 notices, hiding row 0 (first color) leaves 3. The notice
                        // formerly at index 3 is now at index 2 and is bound there with the first
                        // color instead of the third.
                        noticeColor = backgroundColor;
                        notifyItemInserted(NOTICE_COLORS.length - 1);
                    }
                }
            });
        }

        public void onBind(BaseNotice notice, int backgroundColor) {
            this.notice = notice;
            this.backgroundColor = backgroundColor;

            Spannable spannable = new SpannableString(notice.getDisplayTitle(context));
            // Passes EmojiUtil a size 8 pixels larger than the text, so emoji spans are drawn
            // larger than the surrounding characters.
            EmojiUtil.setEmojiSpan(context, spannable, content.getTextSize() + 8f);
            content.setText(spannable);
            // Shows the notice time relative to now, with a minimum resolution of zero.
            time.setText(DateUtils.getRelativeTimeSpanString(notice.getNoticeTime().getTime(),
                    new Date().getTime(), 0L));
            itemView.setSelected(notice.isRead());
            // Hidden by default; only the sticker holder makes it visible again.
            image.setVisibility(View.GONE);

            // Read notices drop the slot color for white with a grey hide icon; unread ones keep
            // the slot color with a white hide icon.
            if (notice.isRead()) {
                PorterDuffColorFilter greyControlsFilter = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                hide.setColorFilter(greyControlsFilter);
                itemView.setBackgroundColor(Color.WHITE);
            } else {
                PorterDuffColorFilter whiteControlsFilter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                hide.setColorFilter(whiteControlsFilter);
                itemView.setBackgroundColor(backgroundColor);
            }
        }
    }
    
    private class StickerThumbnailNoticeViewHolder extends NoticeViewHolder {

		public StickerThumbnailNoticeViewHolder(View itemView) {
			super(itemView);
		}
		
		@Override
		public void onBind(BaseNotice notice, int backgroundColor) {
			super.onBind(notice, backgroundColor);

			// The cast relies on getItemViewType choosing STICKER only for StickerThumbnailNotice
			// rows.
			StickerThumbnailNotice stickerNotice = (StickerThumbnailNotice) notice;
			image.setDefaultImageResId(R.drawable.icon_notice, ImageView.ScaleType.FIT_CENTER, CurryManagers.imageLoader);
			List<String> urls = stickerNotice.getThumbnailUrls();
			// With no thumbnail URL the image stays hidden from the base bind; otherwise only the
			// first URL is shown.
			if (!urls.isEmpty()) {
				image.setImageUrl(urls.get(0), CurryManagers.imageLoader);
				image.setVisibility(View.VISIBLE);
			}
		}
    }

    /**
     * Ordinals travel as RecyclerView view types, so each constant needs a matching case in
     * onCreateViewHolder.
     */
    private enum TongZhiType {
        NOTICE, STICKER, TONG_ZHI_DELETE, TONG_ZHI
    }

    public class TongZhiDeleteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView time;
        protected TongZhiItem item;
        private AsyncTextViewVm<TongZhiItem> content;

        public TongZhiDeleteViewHolder(View itemView) {
            super(itemView);
            content = new AsyncTextViewVm<>((TextView) itemView.findViewById(R.id.contentView));
            time = itemView.findViewById(R.id.timeView);
            itemView.setOnClickListener(this);
        }

        protected void onBind(TongZhiItem tongZhiItem) {
            this.item = tongZhiItem;
            this.itemView.setVisibility(View.VISIBLE);
            this.content.bindAsync(this.item, item.getContent(context));
            this.time.setText(DateUtils.getRelativeTimeSpanString(item.getCreateTime(), new Date().getTime(), 0L));

            // Read state comes from tongZhiDaemon, not from the item: read rows use the gray text
            // color and unread rows black.
            boolean tongZhiDeleteMarkAsRead = CurryManagers.tongZhiDaemon.isMarkedAsRead(tongZhiItem);
            int markReadColor = ContextCompat.getColor(itemView.getContext(), R.color.item_recycler_gray_text_color);
            int markUnReadColor = ContextCompat.getColor(itemView.getContext(), android.R.color.black);
            content.getTextView().setTextColor(!tongZhiDeleteMarkAsRead ? markUnReadColor : markReadColor);
        }

        @Override
        public void onClick(View v) {
            // The position is taken before the click action runs and used afterwards to rebind
            // this row in its read color.
            int position = getAdapterPosition();
            item.handleClick(context);
            CurryManagers.tongZhiDaemon.markAsRead(item);
            notifyItemChanged(position);
        }
    }

    public class TongZhiViewHolder extends TongZhiDeleteViewHolder {

        final AccountAliasImageVm imageVm;

        public TongZhiViewHolder(View itemView) {
            super(itemView);
            imageVm = new AccountAliasImageVm((NetworkImageView) itemView.findViewById(R.id.imageView));
        }

        @Override
        protected void onBind(TongZhiItem tongZhiItem) {
            super.onBind(tongZhiItem);
            // Adds the avatar, and a listener on it that opens the profile, on top of the base
            // text and time binding.
            item.applyIconImage(imageVm);
            item.setGotoProfileOnClickListener(context, imageVm.getImageView());
        }
    }
}

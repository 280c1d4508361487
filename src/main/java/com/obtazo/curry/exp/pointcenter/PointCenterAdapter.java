/*
 * Feeds a list of redeem events to a RecyclerView, optionally preceded by a header row showing two
 * tab labels. When displayPeel is set, position 0 is that header and every event sits one position
 * later, which getItemViewType, getItemCount and onBindViewHolder all account for. Events that
 * already have a redeemed item show its serial number with copy controls; the rest show the
 * getGamilyPoint amount with an inline point icon and the days left. Owners append pages with
 * addEvents and supply one click listener through setOnRedeemListener.
 */
package com.obtazo.curry.exp.pointcenter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.model.redeem.RedeemedItemDto;
import com.obtazo.curry.model.redeem.UserRedeemEventDto;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.widget.CustomAlertDialogBuilder;
import com.obtazo.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

class PointCenterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header labels, resolved once from the constructor's context and handed whole to the pill
     * holder.
     */
    private final List<String> tags;

    private final boolean displayPeel;
    private List<UserRedeemEventDto> redeemEventDto;
    private View.OnClickListener onRedeemListener;

    public PointCenterAdapter(Context context, boolean displayPeel) {
        this.tags = Arrays.asList(
                context.getString(R.string.point_center_tab_use),
                context.getString(R.string.point_center_tab_history)
        );
        this.displayPeel = displayPeel;
        this.redeemEventDto = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // View types are the enum ordinals, so PILL (0) gets the pill layout and anything else the
        // event card layout.
        return viewType == ExploreViewType.PILL.ordinal() ? new PointCenterPillViewHolder(inflater.inflate(R.layout.item_group_pill, parent, false)) :
                new UsePointViewHolder(inflater.inflate(R.layout.item_event, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        if (holder instanceof PointCenterPillViewHolder) {
            PointCenterPillViewHolder centerPillViewHolder = (PointCenterPillViewHolder) holder;
            centerPillViewHolder.bind(tags);
        } else {
            // Maps the adapter position to an event index: with the header shown position 3 reads
            // event 2, without it position 3 reads event 3.
            position -= displayPeel ? 1 : 0;

            UsePointViewHolder vHolder = (UsePointViewHolder) holder;
            UserRedeemEventDto dto = redeemEventDto.get(position);
            vHolder.titleTextView.setText(dto.getRedeemEventDto().getI18nDto().getTitle());
            vHolder.descTextView.setText(dto.getRedeemEventDto().getI18nDto().getDescription());

            RedeemedItemDto redeemedItemDto = dto.getRedeemedItemDto();
            if (redeemedItemDto != null) {
                vHolder.redeemedCodeLayout.setVisibility(View.VISIBLE);
                vHolder.copyCodeTextView.setVisibility(View.VISIBLE);
                // The event is stored as the tag so the shared redeem listener can tell which row
                // was clicked.
                vHolder.copyCodeTextView.setTag(dto);
                vHolder.copyCodeTextView.setOnClickListener(onRedeemListener);
                vHolder.checkIcon.setVisibility(View.VISIBLE);
                vHolder.redeemLayout.setVisibility(View.GONE);
                vHolder.redeemNotification.setText(R.string.redeem_success);
                vHolder.redeemCodeTextView.setText(redeemedItemDto.getSerialNumber());
                // Tapping the code asks for confirmation in a dialog, then copies the displayed
                // text, using it also as the clip label, and shows a toast.
                vHolder.redeemCodeTextView.setOnClickListener(view -> {
                    CharSequence serial = ((TextView) view).getText();
                    CustomAlertDialogBuilder.create(view.getContext()).setTitle(R.string.copy_code_to_clipboard).setMessage(serial)
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.ok, (dialog, which) -> {
                                Context viewContext = view.getContext();
                                ClipboardManager clipboard = (ClipboardManager) viewContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText(serial, serial);
                                clipboard.setPrimaryClip(clip);
                                CurryUIs.showToast(viewContext, R.string.copy_success);
                            })
                            .show();
                });
            } else {
                // Each view set in one branch is set again in the other because holders are reused
                // across rows of both kinds.
                vHolder.redeemedCodeLayout.setVisibility(View.GONE);

                vHolder.copyCodeTextView.setVisibility(View.GONE);
                vHolder.checkIcon.setVisibility(View.GONE);
                vHolder.redeemLayout.setVisibility(View.VISIBLE);

                vHolder.redeemNotification.setText(getImageSpannable(context, context.getString(R.string.redeem_with_point), Long.toString(dto.getRedeemEventDto().getGamilyPoint())));

                // TimeUnit.toDays truncates, so 36 hours left shows 1 day, 20 hours shows 0, and
                // an event 36 hours past its end shows -1.
                long durationDiff = dto.getRedeemEventDto().getEndTime() - System.currentTimeMillis();
                long days = TimeUnit.MILLISECONDS.toDays(durationDiff);
                vHolder.remainTimeText.setText(context.getString(R.string.n_days_left, days));
                vHolder.redeemBtnTextView.setTag(dto);
                vHolder.redeemBtnTextView.setOnClickListener(onRedeemListener);
            }
            vHolder.imageView.setImageUrl(dto.getRedeemEventDto().getIconUrl().getOriginal(), CurryManagers.imageLoader);
        }
    }

    /**
     * Builds the point label with an inline icon: every %1$s placeholder in the format gets a {GP}
     * token put in front of it, the result is formatted with the value, and each {GP} is covered
     * by an ImageSpan of the point drawable. For example, format "Use %1$s" with value 120 becomes
     * "Use {GP} 120", with the icon drawn over the four token characters. A format without %1$s
     * gets no icon.
     */
    private Spannable getImageSpannable(Context context, String string, String value) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String s = String.format(string.replace("%1$s", "{GP} %1$s"), value);
        builder.append(s);

        Map<String, Integer> code = new HashMap<String, Integer>() {
            {
                put("{GP}", R.drawable.icon_point_medium);
            }
        };
        for (Map.Entry<String, Integer> entry : code.entrySet()) {
            try {
                int length = entry.getKey().length();
                // Each search starts one past the previous match so every occurrence gets its own
                // span; a failure is printed and leaves the remaining occurrences of that key as
                // plain text.
                for (int index = s.indexOf(entry.getKey()); index >= 0; index = s.indexOf(entry.getKey(), index + 1)) {
                    builder.setSpan(new ImageSpan(context, entry.getValue()), index, index + length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return builder;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 && displayPeel ? ExploreViewType.PILL.ordinal() : ExploreViewType.CONTENT.ordinal();
    }

    private enum ExploreViewType {
        PILL,
        CONTENT
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header when shown; no events and no header gives an empty list.
        return (displayPeel ? 1 : 0) + redeemEventDto.size();
    }

    /**
     * Appends without checking for duplicates and redraws the whole list.
     */
    public void addEvents(List<UserRedeemEventDto> redeemEventDto) {
        this.redeemEventDto.addAll(redeemEventDto);
        notifyDataSetChanged();
    }

    /**
     * Does not notify the RecyclerView, so the caller must trigger a redraw, as the history
     * fragment does with an empty addEvents call.
     */
    public void clear() {
        redeemEventDto.clear();
    }

    /**
     * Card row for one event; every child view is looked up once, when the holder is created from
     * the event layout.
     */
    private class UsePointViewHolder extends RecyclerView.ViewHolder {
        CardView rootView;
        TextView titleTextView;
        TextView descTextView;
        TextView remainTimeText;
        NetworkImageView imageView;
        TextView redeemBtnTextView;
        TextView redeemNotification;
        TextView redeemCodeTextView;
        View copyCodeTextView;
        View checkIcon;
        View redeemLayout;
        View redeemedCodeLayout;

        UsePointViewHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
            redeemNotification = (TextView) itemView.findViewById(R.id.redeemNotification);
            descTextView = (TextView) itemView.findViewById(R.id.descTextView);
            remainTimeText = (TextView) itemView.findViewById(R.id.remainTimeText);
            rootView = (CardView) itemView.findViewById(R.id.rootLayout);
            imageView = (NetworkImageView) itemView.findViewById(R.id.imageView);
            redeemBtnTextView = (TextView) itemView.findViewById(R.id.redeemBtnTextView);
            redeemCodeTextView = (TextView) itemView.findViewById(R.id.redeemCodeTextView);
            copyCodeTextView = itemView.findViewById(R.id.copyTextView);
            checkIcon = itemView.findViewById(R.id.checkIcon);
            redeemLayout = itemView.findViewById(R.id.redeemLayout);
            redeemedCodeLayout = itemView.findViewById(R.id.redeemedCodeLayout);
        }
    }

    /**
     * Rows read the listener when they are bound, so rows bound before this call keep the previous
     * one.
     */
    public void setOnRedeemListener(View.OnClickListener onRedeemListener) {
        this.onRedeemListener = onRedeemListener;
    }
}

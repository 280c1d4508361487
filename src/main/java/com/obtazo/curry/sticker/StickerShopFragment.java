/*
 * Shows the sticker shop in a fragment. onActivityCreated starts an RpcAsyncTask that fetches the
 * shop, with up to 100 items per tab, off the main thread. On success, showShop keeps the answer,
 * shows any upgrade notice, and then either fills the list directly or builds one tab per
 * StickerTabDto, whose selection fills the list from that tab's items. Separately, a sticker code
 * in the arguments starts a lookup, and the item it finds goes to the host activity's
 * goToFreeItem. Rows show a title, summary, price and square thumbnail, and tapping a row opens
 * StickerItemActivity.
 */
package com.obtazo.curry.sticker;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.BaseFragmentCallback;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.model.sticker.StickerItemDto;
import com.obtazo.curry.model.sticker.StickerShopDto;
import com.obtazo.curry.model.sticker.StickerTabDto;
import com.obtazo.curry.sticker.item.StickerItemActivity;
import com.obtazo.curry.sticker.model.StickerManager;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.Logger;
import com.obtazo.curry.util.RpcAsyncTask;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The sticker shop: the shop's tabs, and the items of the selected tab. Tapping an item opens its
 * page. Opened with a sticker code (StickerShopActivity.createIntentForStickerCode), it goes on to
 * the item that holds that sticker.
 */
public class StickerShopFragment extends BaseFragment {
	private static final Logger logger = Logger.getInstance(StickerShopFragment.class);

	/** How many items of each tab the shop answer holds. */
	static final int SHOP_ITEM_SIZE = 100;

	/**
	 * The cast in onActivityCreated relies on the host activity implementing this, which
	 * getMustImplementedCallback names.
	 */
	public interface StickerShopCallback extends BaseFragmentCallback {
		void goToFreeItem(StickerItemDto item);
	}

	/**
	 * Shows what an item costs: "free" for a free item, else its price in the item's currency for
	 * the default locale; nothing when the item has no price.
	 */
	public static void displayItemPrice(Context context, StickerItemDto itemDto, TextView priceView) {
		String price;
		// A free item shows the free label whatever price it also carries.
		if (itemDto.isCanFree()) {
			price = context.getString(R.string.sticker_price_free);
		} else {
			try {
				price = StickerManager.getPriceString(itemDto.getPriceCurrency(), itemDto.getPrice(), null,
						Locale.getDefault());
			} catch (IllegalArgumentException | NullPointerException e) {
				// an unknown or missing currency code: the price as the server gives it
				price = itemDto.getPrice();
			}
		}
		// A blank result, from a missing price or an empty formatted string, hides the view.
		// Otherwise the view is made visible again, because a reused row may have hidden it
		// earlier.
		if (StringUtils.isBlank(price)) {
			priceView.setVisibility(View.GONE);
		} else {
			priceView.setVisibility(View.VISIBLE);
			priceView.setText(price);
		}
	}

	private TabLayout tabs;
	private TextView notice;
	private ProgressBar progress;
	private ListView list;
	private ItemAdapter adapter;
	/**
	 * The last shop answer, null until a load succeeds; tab selections before then change nothing.
	 */
	private StickerShopDto shop;

	@Override
	protected Class<? extends BaseFragmentCallback> getMustImplementedCallback() {
		return StickerShopCallback.class;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sticker_shop, container, false);
		tabs = view.findViewById(R.id.sticker_shop_tabs);
		notice = view.findViewById(R.id.sticker_shop_notice);
		progress = view.findViewById(R.id.sticker_shop_progress);
		list = view.findViewById(R.id.sticker_shop_list);
		adapter = new ItemAdapter();
		list.setAdapter(adapter);
		// The position indexes the adapter's current list, so a tap always opens an item from the
		// tab being shown.
		list.setOnItemClickListener((AdapterView<?> parent, View v, int position, long id) -> {
			StickerItemDto item = adapter.getItem(position);
			startActivity(new StickerItemActivity.CreateIntent(getActivity(), item));
		});
		tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// The tag is the tab code that showShop set on the tab.
				showTab((String) tab.getTag());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The shop load and the sticker code lookup start together, and neither waits for the
		// other.
		loadShop();
		String stickerCode = StickerShopActivity.resolveGotoItemByStickerCode(getArguments());
		if (stickerCode != null) {
			// Opens the item only when one is found and the fragment is still attached; any error
			// is only logged.
			addToSession(CurryManagers.stickerManager.findStickerItemByStickerCode(CurryManagers.pref.getUid(), stickerCode))
				.consume(item -> {
					if (item != null && getActivity() != null) {
						((StickerShopCallback) getActivity()).goToFreeItem(item);
					}
				})
				.consumeError(Exception.class, ex -> logger.warn("no sticker item for " + stickerCode + ": " + ex));
		}
	}

	private void loadShop() {
		// Taken here, on the main thread, while getActivity is non-null; the background call uses
		// this context instead of the fragment.
		final Context context = getActivity().getApplicationContext();
		progress.setVisibility(View.VISIBLE);
		new RpcAsyncTask<Void, Void, StickerShopDto>(getActivity()) {
			@Override
			protected StickerShopDto doInBackground(Void... params) throws AsyncException, DomainException {
				return CurryManagers.stickerManager.getStickerShop(context, CurryManagers.pref.getUid(), SHOP_ITEM_SIZE);
			}

			@Override
			protected void postExecute() {
				if (progress != null) {
					progress.setVisibility(View.GONE);
				}
			}

			@Override
			protected void postExecuteSuccess(StickerShopDto result) {
				// The answer is dropped if the fragment has been detached or the result is null.
				if (getActivity() != null && result != null) {
					showShop(result);
				}
			}
		}.execute();
	}

	void showShop(StickerShopDto shopDto) {
		// Stored before any tab is added, because adding the first tab selects it and showTab
		// reads this field.
		this.shop = shopDto;
		if (StringUtils.isBlank(shopDto.getUpgradeNotice())) {
			notice.setVisibility(View.GONE);
		} else {
			notice.setVisibility(View.VISIBLE);
			notice.setText(shopDto.getUpgradeNotice());
		}
		// Clears tabs left from an earlier answer before the new ones are built.
		tabs.removeAllTabs();
		List<StickerTabDto> tabDtos = shopDto.getTabs();
		// With no tabs, the tab bar is hidden and the list shows the shop's top-level items.
		if (tabDtos == null || tabDtos.isEmpty()) {
			tabs.setVisibility(View.GONE);
			adapter.setItems(shopDto.getItems());
			return;
		}
		tabs.setVisibility(View.VISIBLE);
		// adding the first tab selects it, which shows its items
		for (StickerTabDto tabDto : tabDtos) {
			// Each tab carries its code as the tag, and the selection listener reads it back.
			tabs.addTab(tabs.newTab().setText(tabDto.getName()).setTag(tabDto.getCode()));
		}
	}

	private void showTab(String tabCode) {
		if (shop != null) {
			// If the shop has no list for the tab, setItems receives null and leaves the list
			// empty.
			adapter.setItems(shop.getStickerItemsByTab(tabCode));
		}
	}

	private class ItemAdapter extends BaseAdapter {
		/**
		 * The adapter's own copy, replaced as a whole on each setItems call, so later changes to
		 * the shop's lists do not show here.
		 */
		private final List<StickerItemDto> items = new ArrayList<>();

		void setItems(List<StickerItemDto> newItems) {
			items.clear();
			if (newItems != null) {
				items.addAll(newItems);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public StickerItemDto getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids are not stable across setItems calls.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given; every field is set again below, so no value
			// from an earlier item remains.
			View view = convertView != null ? convertView
					: LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_shop, parent, false);
			StickerItemDto item = getItem(position);
			((TextView) view.findViewById(R.id.sticker_shop_item_title)).setText(item.getTitle());
			((TextView) view.findViewById(R.id.sticker_shop_item_summary)).setText(item.getSummary());
			displayItemPrice(parent.getContext(), item, (TextView) view.findViewById(R.id.sticker_shop_item_price));
			ImageView thumbnail = view.findViewById(R.id.sticker_shop_item_thumbnail);
			// The thumbnail is square: DEFAULT_WIDTH_IN_DP converted to pixels for this context
			// and used for both sides.
			int size = CurryUIs.toPixel(parent.getContext(), StickerItemThumbnail.DEFAULT_WIDTH_IN_DP);
			getImageLoader().loadImage(thumbnail, new StickerItemThumbnail(item, size, size));
			return view;
		}
	}
}

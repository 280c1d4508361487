/*
 * Screen for reordering sticker categories by dragging and for choosing which categories are
 * enabled. onLoggedInCreate builds the drag-sort list and fills it from the sticker manager's
 * ordered categories and the disabled codes in preferences. It also registers a receiver that
 * redraws rows when a category thumbnail finishes downloading; onDestroy unregisters it. Drops and
 * checkbox taps are handled by the adapter, which saves the result. A drag-handle tip shows until
 * it is closed or until the first real move.
 */
package com.obtazo.curry.sticker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.BaseActivityHelper;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.android.service.ExtraFileType;
import com.obtazo.curry.chat.model.ExtraFileTransferEvent;
import com.obtazo.curry.model.sticker.StickerPackageDto;
import com.obtazo.curry.util.BroadcastEventMatcher;
import com.obtazo.curry.util.ImageLoader;
import com.obtazo.curry.util.Optional;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class ManageStickerActivity extends BaseActivity {
    ManageStickerAdapter adapter;
    private DragSortController mController;
    private DragSortListView mDslv;
    private ImageLoader imageLoader;
    private View dragHandleTips;
    private ManageStickerReceiver receiver;
    private boolean isBroadcastReceiverRegistered;
    
    /**
     * Drags start only from the row's handle view, swipe-to-remove is off, and the floating row
     * has a transparent background.
     */
    public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.dragHandle);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setBackgroundColor(Color.TRANSPARENT);
        return controller;
    }

    private final DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // A drop onto the same position changes nothing, so preferences stay as they are and
            // the tip stays visible.
            if (from != to) {
                // The item is taken at from before move removes it and reinserts it at the drop
                // position.
                adapter.move(adapter.getItem(from), to);
                dragHandleTips.setVisibility(View.GONE);
                CurryManagers.pref.setShowDragHandleTips(false);
            }
        }
    };

    @Override
    protected void onDestroy() {
        unregistBroadcastReceiver();
        super.onDestroy();
    }
    
	@Override
	protected void onLoggedInCreate(Bundle savedInstanceState) {		
        setContentView(R.layout.activity_manage_sticker);
        imageLoader = ImageLoader.createImageLoader(this);

        mDslv = (DragSortListView) findViewById(R.id.stickerList);

        mController = buildController(mDslv);
        mDslv.setFloatViewManager(mController);
        mDslv.setOnTouchListener(mController);
        mDslv.setDragEnabled(true);
        mDslv.setDropListener(onDrop);
        
        // Must follow the mDslv lookup, since setListAdapter attaches the adapter to it.
        setListAdapter();
        
        dragHandleTips = findViewById(R.id.dragHandleTips);
        findViewById(R.id.dragHandleTipsCloseBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dragHandleTips.setVisibility(View.GONE);
                CurryManagers.pref.setShowDragHandleTips(false);
            }
        });
        
        // The tip's starting visibility comes from the stored preference, which both the close
        // button and the first move turn off.
        dragHandleTips.setVisibility(CurryManagers.pref.isShowDragHandleTips()?View.VISIBLE:View.GONE);
        
        registBroadcastReceiver();
	}
	
    /**
     * The flag prevents a second registration; the receiver listens for extra-file transfer
     * events.
     */
    private void registBroadcastReceiver(){
        if (!isBroadcastReceiverRegistered) {
            receiver = new ManageStickerReceiver();
            isBroadcastReceiverRegistered = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.obtazo.curry.chat.model.EXTRA_FILE_TRANSFER_EVENT");
            BaseActivityHelper.registerAppReceiver(this, receiver, intentFilter);
        }        
    }
	
	public void setListAdapter(){
        List<String> sortedCategoryCodes = CurryManagers.stickerManager.listCategoriesByOrder();
        List<String> disabledCategoryCodes = CurryManagers.pref.getDisabledStickerCategories();
        List<ManageStickerAdapter.CategoryItem> categoryItems = new ArrayList<ManageStickerAdapter.CategoryItem>();

        // Categories with no representative package get no row, so they are also left out of the
        // order and disabled lists the adapter saves.
        for (String category : sortedCategoryCodes) {
            Optional<StickerPackageDto> stickerPackage = CurryManagers.stickerManager.getRepresentativePackage(category);
            if (stickerPackage.isPresent()) {
                // A category starts selected unless its code is in the disabled list.
                categoryItems.add(new ManageStickerAdapter.CategoryItem(CurryManagers.stickerManager.getCategory(category), stickerPackage.get(), !disabledCategoryCodes.contains(category)));
            }
        }
        
        adapter = new ManageStickerAdapter(this, categoryItems, imageLoader);
        mDslv.setAdapter(adapter);	    
	}
	
    private void unregistBroadcastReceiver(){
        if (isBroadcastReceiverRegistered) {
            isBroadcastReceiverRegistered = false;
            unregisterReceiver(receiver);            
        }
    }
	
	class ManageStickerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only completed category-thumbnail transfers trigger a redraw, which rebinds each
            // visible row's thumbnail.
            if (BroadcastEventMatcher.matchExtraFileTransferEvent(intent, ExtraFileType.STICKER_CATEGORY_THUMBNAIL, ExtraFileTransferEvent.COMPLETE)) {
                adapter.notifyDataSetChanged();
            }
        }
    }

	@Override
	protected int getTitleResId() {
		return R.string.sticker_edit;
	}
	
}

package com.obtazo.curry.tongzhi;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.client.service.TongZhiService;
import com.obtazo.curry.model.tongzhi.ITongZhiBody;
import com.obtazo.curry.model.tongzhi.TongZhiBodyMapper;
import com.obtazo.curry.model.tongzhi.TongZhiDto;
import com.obtazo.curry.model.tongzhi.TongZhiSyncDto;
import com.obtazo.curry.model.tongzhi.UnknownTongZhiBody;
import com.obtazo.curry.util.CountDownTimer;
import com.obtazo.curry.util.Logger;
import com.obtazo.curry.util.Pref;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class TongZhiDaemon {

    public static final int PAGE_SIZE = 20;

    private final Pref pref;
    private final TongZhiService tongZhiService;

    private final static TongZhiSyncDto ZERO = new TongZhiSyncDto(0, null);
    private TongZhiSyncDto tongZhiSyncDto = ZERO;
    private final Logger logger = Logger.getInstance(TongZhiDaemon.class);

    private final CountDownTimer syncCountDownTimer = CountDownTimer.minute(10);
    private final CountDownTimer ackCountDownTimer = CountDownTimer.second(5);
    private final ConcurrentHashMap<String, Boolean> alreadyReads;
    private final TongZhiBodyMapper tongZhiBodyMapper = new TongZhiBodyMapper();

    public TongZhiDaemon(Pref pref, TongZhiService tongZhiService) {
        this.pref = pref;
        this.tongZhiService = tongZhiService;
        alreadyReads = new ConcurrentHashMap<>();
    }

    public IFuture<Void> markAsRead(TongZhiItem tongZhiItem) {
        final IFuture<Void> future;
        if (isMarkedAsRead(tongZhiItem)) {
            future = Futures.value(null);
        } else {
            alreadyReads.put(tongZhiItem.getTongZhiId(), true);
            future = tongZhiService.markAsRead(tongZhiItem.getTongZhiId());
        }
        return future;
    }

    /**
     * this method will request server only when timeUp
     * when server updated, will broadcast see {@link BroadcastManager#broadcastTongZhiRemainCountChanged(int)}
     */
    public IFuture<Void> refreshRemainCountIfRequired() {
        if (syncCountDownTimer.isTimeUp() == false) {
            return Futures.value(null);
        }

        return Futures.delayed(3000L).flatMap(v -> getNextSync())
                .consume(syncDto -> updateTongZhiSyncDto(syncDto))
                .consumeError(AsyncException.class, (ignore) -> {
                });
    }

    /**
     * this method will request server regardless of the timer
     * when server updated, will broadcast see {@link BroadcastManager#broadcastTongZhiRemainCountChanged(int)}
     */
    public IFuture<Void> refreshRemainCount() {
        return Futures.delayed(3000L).flatMap(v -> getNextSync())
                .consume(syncDto -> updateTongZhiSyncDto(syncDto))
                .consumeError(AsyncException.class, (ignore) -> {
                });
    }

    private IFuture<TongZhiSyncDto> getNextSync() {
        return tongZhiService.findNextSync()
                .map(serverValue -> serverValue == null ? ZERO : serverValue)
                .map(v -> {
                    syncCountDownTimer.restart();
                    return v;
                });
    }

    public IFuture<List<TongZhiItem>> listLatest(String startTongZhiId) {
        return tongZhiService.listLatestTongZhi(startTongZhiId, PAGE_SIZE)
                .map(tongZhiDtos -> {
                    final List<TongZhiItem> tongZhiItems = new ArrayList<>();
                    for (final TongZhiDto tongZhiDto : tongZhiDtos) {
                        ITongZhiBody tongZhiBody = tongZhiBodyMapper.decodeWithFallback(tongZhiDto.getData());
                        if (tongZhiBody instanceof UnknownTongZhiBody) {
                            continue; // not recognized
                        }
                        tongZhiItems.add(new TongZhiItem(tongZhiDto, tongZhiBody));
                    }
                    return tongZhiItems;
                });
    }

    public IFuture<Void> acknowledgeToLatest(boolean force) {
        if (!force && !ackCountDownTimer.isTimeUp()) {
            return Futures.value(null);
        }
        ackCountDownTimer.restart();
        return getNextSync().flatMap(newValue -> {
                    broadcastDirtyIfRequired(newValue, tongZhiSyncDto);
                    if (newValue != ZERO) {
                        return tongZhiService.acknowledgeSync(newValue.getCheckPoint());
                    } else {
                        return Futures.value(null);
                    }
                }).consumeError(AsyncException.class, (ignore) -> {
                })
                .whenComplete(() -> clearTongZhiCount());
    }

    private void broadcastDirtyIfRequired(TongZhiSyncDto newValue, TongZhiSyncDto oldValue) {
        final int oldRemain = oldValue.getRemainCount();
        final int newRemain = newValue.getRemainCount();
        if (newRemain != 0 && newRemain != oldRemain) {
            CurryManagers.broadcastManager.broadcastTongZhiDirty();
        }
    }

    final void updateTongZhiSyncDto(TongZhiSyncDto newValue) {
        broadcastDirtyIfRequired(newValue, tongZhiSyncDto);
        tongZhiSyncDto = newValue;
        CurryManagers.broadcastManager.broadcastTongZhiRemainCountChanged(tongZhiSyncDto.getRemainCount());
    }

    public void clearTongZhiCount() {
        updateTongZhiSyncDto(ZERO);
    }

    public boolean isMarkedAsRead(TongZhiItem tongZhiItem) {
        return this.alreadyReads.containsKey(tongZhiItem.getTongZhiId()) || tongZhiItem.isMarkedAsRead();
    }

    public int getTongZhiRemainCount() {
        return tongZhiSyncDto.getRemainCount();
    }
}

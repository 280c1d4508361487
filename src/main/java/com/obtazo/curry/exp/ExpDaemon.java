/*
 * Throttles collection of pending reports from the exp service so that a request goes out at most
 * once per ten minutes, and passes journal paging requests through with a fixed page size. The
 * throttle timestamp is static, so every instance shares it. collectPending stamps it before it
 * calls the service, and resetLastCollectPendingTime sets it back to 0 so the next call goes
 * through.
 */
package com.obtazo.curry.exp;

import android.support.annotation.Nullable;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.model.exp.ExpJournalDto;
import com.obtazo.curry.model.exp.ExpReportDto;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ExpDaemon {
    private final static int TEN_MINUTE = 10 * 1000 * 60;
    private static final int PAGE_SIZE = 30;

    private static long lastCollectPendingTime = 0;


    public IFuture<List<ExpReportDto>> collectPending() {
        IFuture<List<ExpReportDto>> result;
        if (!shouldCollect()) {
            result = Futures.value(Collections.<ExpReportDto>emptyList());
        } else {
            // The stamp is set before the service call, so the next ten minutes are blocked
            // whatever that call returns.
            lastCollectPendingTime = System.currentTimeMillis();
            result = CurryManagers.expService.collectPending(Locale.getDefault());
        }
        return result;
    }

    private boolean shouldCollect() {
        // The comparison is strict. With the stamp at 0 the first call passes, but a call made
        // exactly 600000 ms after the last stamp does not.
        return System.currentTimeMillis() - lastCollectPendingTime > TEN_MINUTE;
    }

    public IFuture<List<ExpJournalDto>> listLatestJournal(@Nullable String startJournalId) {
        return CurryManagers.expService.listLatestJournal(startJournalId, PAGE_SIZE);
    }

    public void resetLastCollectPendingTime() {
        lastCollectPendingTime = 0;
    }

}

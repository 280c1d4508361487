/*
 * Chooses which stored ad to show and keeps the local ad table in step with the server through
 * AdsDao.
 */
package com.obtazo.curry.ads.model;

import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.client.service.AdsService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AdsManager {

    public static final String AD_VERSION = "1";

    private final AdsDao adsDao;
    private final AdsService adsService;

    public AdsManager(AdsService adsService, AdsDao adsDao) {
        this.adsService = adsService;
        this.adsDao = adsDao;
    }

    /**
     * Returns null when nothing is available; otherwise the list is shuffled and its first item
     * taken, so each available item is equally likely.
     */
    public ConsumableAdItem findRandomAds() {
        List<ConsumableAdItem> all = listAvailables(new Date());
        final ConsumableAdItem item;
        if (all.isEmpty()) {
            item = null;
        } else {
            Collections.shuffle(all);
            item = all.get(0);
        }
        return item;
    }

    List<ConsumableAdItem> listAvailables(Date date) {
        ArrayList<ConsumableAdItem> result = new ArrayList<>();
        for (ConsumableAdItem item : adsDao.listAll()) {
            // An item qualifies only if it is unconsumed, not expired at the given date and not
            // over its display count.
            if (!item.isConsumed() && !item.isExpired(date) && !item.isExceedDisplayCount()) {
                result.add(item);
            }
        }
        return result;
    }

    public void purgeAdItems() {
        adsDao.deleteAll();
    }

    public void syncAdItems() throws AsyncException {
        // If the service throws AsyncException, sync is never called and the table is left as it
        // was.
        adsDao.sync(adsService.listAdItemDtos());
    }

    public void update(ConsumableAdItem adItem) {
        adsDao.replace(adItem);
    }

}

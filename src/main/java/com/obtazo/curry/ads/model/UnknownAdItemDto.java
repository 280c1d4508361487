/*
 * Singleton placeholder ad with id -1. It always reports its display limit as exceeded and itself
 * as expired, whatever the arguments.
 */
package com.obtazo.curry.ads.model;

import com.obtazo.curry.model.ads.IAdItemDto;

import java.util.Date;

public enum UnknownAdItemDto implements IAdItemDto {
    INSTANCE;

    @Override
    public Long getAdId() {
        return -1L;
    }

    @Override
    public boolean isExceedDisplayCount(int displayCount) {
        return true;
    }

    @Override
    public boolean isExpire(Date date) {
        return true;
    }
}

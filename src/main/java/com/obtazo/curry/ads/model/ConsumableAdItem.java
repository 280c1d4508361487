/*
 * Immutable record of an ad DTO with an id, a consumed flag and a display count. The with methods
 * return new copies that change one field, so callers keep the returned object. Expiry and
 * display-limit checks are passed through to the DTO.
 */
package com.obtazo.curry.ads.model;

import com.obtazo.curry.model.ads.IAdItemDto;

import java.util.Date;

public class ConsumableAdItem {
    private final IAdItemDto adItemDto;
    private final Long id;
    private final boolean consumed;
    private final int displayCount;

    public ConsumableAdItem(Long id, IAdItemDto adItemDto, boolean consumed, int displayCount) {
        this.adItemDto = adItemDto;
        this.id = id;
        this.consumed = consumed;
        this.displayCount = displayCount;
    }

    public IAdItemDto getAdItemDto() {
        return adItemDto;
    }

    public int getDisplayCount() {
        return displayCount;
    }

    Long getId() {
        return id;
    }

    /**
     * Uses the runtime class of the DTO, so UnknownAdItemDto.INSTANCE yields "UnknownAdItemDto".
     */
    public String getTypeName() {
        return adItemDto.getClass().getSimpleName();
    }

    public boolean isConsumed() {
        return consumed;
    }

    /**
     * The DTO decides the limit from the count kept here; after two withIncreaseDisplayCount calls
     * on a count of 0, it is asked about 2.
     */
    public boolean isExceedDisplayCount() {
        return getAdItemDto().isExceedDisplayCount(getDisplayCount());
    }

    public boolean isExpired(Date date) {
        return adItemDto.isExpire(date);
    }

    public ConsumableAdItem withConsume() {
        return new ConsumableAdItem(id, adItemDto, true, displayCount);
    }

    /**
     * Each call returns a copy with the count one higher, for example 2 becomes 3; the receiver
     * keeps 2.
     */
    public ConsumableAdItem withIncreaseDisplayCount() {
        return new ConsumableAdItem(id, adItemDto, consumed, displayCount + 1);
    }

    ConsumableAdItem withNewAdItem(IAdItemDto newAdItemDto) {
        return new ConsumableAdItem(id, newAdItemDto, consumed, displayCount);
    }
}

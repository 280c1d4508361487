/*
 * Separator row that carries only a timestamp. Its time text uses the same abbreviated relative
 * format as entry rows. It holds no entry, so getJournalDto returns null, and the adapter never
 * calls that method on a separator.
 */
package com.obtazo.curry.exp.journal;

import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import com.obtazo.curry.model.exp.ExpJournalDto;

import java.util.Date;

class JournalTimeItem implements JournalItem{

    private final long createTime;

    JournalTimeItem(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public String getCreateTimeString() {
        return DateUtils.getRelativeTimeSpanString(createTime,
                new Date().getTime(), 0, DateUtils.FORMAT_ABBREV_ALL).toString();
    }

    @Nullable
    @Override
    public ExpJournalDto getJournalDto() {
        return null;
    }
}

/*
 * Wraps one journal entry as a list item. Its time text is the entry's create time relative to now
 * in abbreviated form, recomputed on each call so it changes as time passes.
 */
package com.obtazo.curry.exp.journal;

import android.text.format.DateUtils;

import com.obtazo.curry.model.exp.ExpJournalDto;

import java.util.Date;

class JournalExpItem implements JournalItem {

    private final ExpJournalDto expJournalDto;

    JournalExpItem(ExpJournalDto expJournalDto) {
        this.expJournalDto = expJournalDto;
    }

    @Override
    public String getCreateTimeString() {
        return DateUtils.getRelativeTimeSpanString(expJournalDto.getCreateTime(), new Date().getTime(), 0, DateUtils.FORMAT_ABBREV_ALL).toString();
    }

    @Override
    public ExpJournalDto getJournalDto() {
        return expJournalDto;
    }
}

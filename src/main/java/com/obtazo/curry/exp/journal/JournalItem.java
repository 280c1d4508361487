/*
 * A journal list row: relative time text plus the entry, if there is one.
 */
package com.obtazo.curry.exp.journal;

import com.obtazo.curry.model.exp.ExpJournalDto;

interface JournalItem {

    String getCreateTimeString();

    ExpJournalDto getJournalDto();
}

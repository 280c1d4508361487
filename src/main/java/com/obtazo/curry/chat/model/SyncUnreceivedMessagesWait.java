/*
 * FunctionWait that ignores its input apart from a Void cast and returns syncUnreceivedMessages
 * from the bound ChattingManager for the UnreceivedSyncDto fixed at creation.
 */
package com.obtazo.curry.chat.model;

import com.obtazo.curry.model.message.UnreceivedSyncDto;
import com.obtazo.future.FunctionWait;

final class SyncUnreceivedMessagesWait implements FunctionWait {
    private final UnreceivedSyncDto dto;
    private final ChattingManager manager;

    private SyncUnreceivedMessagesWait(final ChattingManager manager,
                                       final UnreceivedSyncDto dto) {
        this.manager = manager;
        this.dto = dto;
    }

    public static FunctionWait lambdaFactory$(final ChattingManager manager,
                                              final UnreceivedSyncDto dto) {
        return new SyncUnreceivedMessagesWait(manager, dto);
    }

    public Object apply(Object ignore) throws Exception {
        return manager.syncUnreceivedMessages(dto, (Void) ignore);
    }
}

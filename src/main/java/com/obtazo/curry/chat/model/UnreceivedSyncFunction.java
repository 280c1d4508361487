/*
 * Function holding one UnreceivedSyncDto that, when applied, returns
 * ChattingManager.unreceivedSyncFor for that dto; no manager instance is needed because the call
 * is static.
 */
package com.obtazo.curry.chat.model;

import com.obtazo.curry.model.message.UnreceivedSyncDto;
import com.obtazo.future.Function;

final class UnreceivedSyncFunction implements Function {
    private final UnreceivedSyncDto dto;

    private UnreceivedSyncFunction(final UnreceivedSyncDto dto) {
        this.dto = dto;
    }

    public static Function lambdaFactory$(final UnreceivedSyncDto dto) {
        return new UnreceivedSyncFunction(dto);
    }

    public Object apply(Object ignore) throws Exception {
        return ChattingManager.unreceivedSyncFor(dto, (Void) ignore);
    }
}

/*
 * Field-less domain error keyed "chat_group_ask_join_limit". The empty creator still runs
 * DomainException's no-argument constructor implicitly, so i18nValues is null both after
 * construction and after Jackson decoding.
 */
package com.obtazo.curry.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.rpc.LogAsWarn;

@LogAsWarn
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME)
public final class ChatGroupAskJoinLimitException extends DomainException {

    private static final long serialVersionUID = 900000003L;

    @JsonCreator
    public ChatGroupAskJoinLimitException(){
    }

    @Override
    public String getI18nKey() {
        return "chat_group_ask_join_limit";
    }
}

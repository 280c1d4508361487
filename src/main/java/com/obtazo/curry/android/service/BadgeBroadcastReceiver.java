package com.obtazo.curry.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obtazo.curry.notice.model.NoticeEvent;
import com.obtazo.curry.tongzhi.TongZhiEvent;

public class BadgeBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TongZhiEvent.match(intent, TongZhiEvent.REMAIN_COUNT_CHANGED)
                || "com.obtazo.curry.group.model.CHAT_GROUP_EVENT".equals(intent.getAction())
                || NoticeEvent.match(intent, NoticeEvent.UPDATE_BADGE)
                || NoticeEvent.match(intent, NoticeEvent.NOTICE_VIEW_UPDATE)) {
            BadgeIntentService.start(context, intent);
        }
    }
}

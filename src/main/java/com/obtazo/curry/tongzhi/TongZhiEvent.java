package com.obtazo.curry.tongzhi;

import android.content.Intent;

public enum TongZhiEvent {

    REMAIN_COUNT_CHANGED,

    DIRTY,;

    public final static String ACTION_NAME = "com.obtazo.curry.tongzhi.model.TONG_ZHI_EVENT";

    public final static String REMAIN_COUNT = "com.obtazo.curry.tongzhi.model.TONG_ZHI_EVENT.REMAIN_COUNT";

    public static boolean match(Intent intent, TongZhiEvent event) {
        return ACTION_NAME.equals(intent.getAction()) && (event == intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE"));
    }
}

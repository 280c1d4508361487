package com.obtazo.curry.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obtazo.curry.CurryManagers;
import com.obtazo.util.StringLean;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String uid = CurryManagers.pref.getUid();
        if(!StringLean.isBlank(uid)){
            Intent intentService = new Intent(context, ChattingAndroidService.class);
            context.startService(intentService);
        }
    }
}

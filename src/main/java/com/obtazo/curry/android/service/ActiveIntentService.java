package com.obtazo.curry.android.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.util.Logger;
import com.obtazo.future.Futures;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

public class ActiveIntentService extends IntentService {

    private static final Logger logger = Logger.getInstance(ActiveIntentService.class);

    public static void startSubmitActivationIfRequired(Context context) {
        if (CurryManagers.pref.isAccountExists()) {
            long lastSubmitActivationTime = CurryManagers.pref.getLastSubmitActivationTime();
            Date lastSubmitActivationDate = new Date(lastSubmitActivationTime);

            if (DateUtils.addHours(lastSubmitActivationDate, 24).before(new Date())) {
                Intent intent = new Intent(context, ActiveIntentService.class);
                intent.setAction(Action.SUBMIT_ACTIVATION.name());
                context.startService(intent);
            }
        }
    }

    public ActiveIntentService() {
        super("ActiveIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            Action command = Action.valueOf(intent.getAction());
            switch (command) {
                case SUBMIT_ACTIVATION: {
                    Futures.eventLoop(() -> {
                        CurryManagers.accountDaemon.submitActivation()
                                .consumeError(Exception.class, e -> logger.error("submitActivation failed", e));
                    });
                    break;
                }
                default:
                    break;
            }
        }
    }

    private enum Action {
        SUBMIT_ACTIVATION
    }

}

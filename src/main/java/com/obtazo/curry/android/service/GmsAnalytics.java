/*
 * Static helpers over the Google Analytics library: one creates a tracker for the application, the
 * other forwards a referrer broadcast to the library's campaign receiver.
 */
package com.obtazo.curry.android.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.gms.analytics.GoogleAnalytics;

public class GmsAnalytics {

    public static void initTrackers(Application app) {
        // Initialize the GoogleAnalytics instance object.
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(app);
        // Create a tracker object.
        analytics.newTracker("UA-XXXXXXXX-X");
    }


    /**
     * A fresh CampaignTrackingReceiver is built on each call and handed the caller's context and
     * intent.
     */
    public static void onReceiveReferrer(Context context, Intent intent){
        CampaignTrackingReceiver gaReceiver = new CampaignTrackingReceiver();
        gaReceiver.onReceive(context, intent);

    }
}

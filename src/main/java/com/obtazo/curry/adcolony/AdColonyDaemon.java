/*
 * Sets up the AdColony SDK and looks up experience records around rewarded video views. configure
 * must run before ads are shown, and it returns the zone id that the caller checks for status.
 */
package com.obtazo.curry.adcolony;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jirbo.adcolony.AdColony;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.model.exp.AdColonyExpDto;
import com.obtazo.future.IFuture;

import java.util.Locale;

public class AdColonyDaemon {

    private static final String APP_ID = "YOUR_ADCOLONY_APP_ID";

    public IFuture<AdColonyExpDto> findAdColonyExpAfter(@Nullable AdColonyExpDto beforeView) {
        // Passes null to the service when no earlier record is given, otherwise that record's time
        // id.
        return CurryManagers.expService.findAdColonyExpAfter(beforeView == null ? null : beforeView.getTimeId());
    }

    public String configure(Activity activity) {
        String zoneId = activity.getString(R.string.ADCOLONY_ZONE_ID);
        AdColony.configure(activity, "version:1.0,store:google", APP_ID, zoneId);
        AdColony.setCustomID(createCustomId());
        return zoneId;
    }

    @NonNull
    private String createCustomId() {
        // Joins the user id and default locale, so uid 42 in en_US gives 42___en_US.
        return CurryManagers.pref.getUid() + "___" + Locale.getDefault();
    }

}

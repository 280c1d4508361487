/*
 * Wraps the Crittercism crash reporter as an enum singleton. Each method does nothing unless
 * BuildConfig.CRITTERCISM_ENABLE is set. init picks its app id by whether the build is signed as
 * release, and should run before the other calls. addUserMetadata attaches the username plus the
 * device model, manufacturer and device name, and logException records handled exceptions.
 */
package com.obtazo.curry.analytics;

import android.content.Context;

import com.crittercism.app.Crittercism;
import com.obtazo.curry.BuildConfig;

import org.json.JSONException;
import org.json.JSONObject;

public enum CrittercismService {
    INSTANCE;

    /**
     * Returns the same object as INSTANCE; it exists for callers that use a getter.
     */
    public static CrittercismService getInstance() {
        return INSTANCE;
    }

    public void addUserMetadata(String username) {
        if (BuildConfig.CRITTERCISM_ENABLE) {
            Crittercism.setUsername(username);
            try {
                // The metadata is built as one JSON object, so a failing put skips the whole
                // setMetadata call; the username set above is kept.
                JSONObject metadata = new JSONObject();
                metadata.put("model", android.os.Build.MODEL);
                metadata.put("manufacturer", android.os.Build.MANUFACTURER);
                metadata.put("device", android.os.Build.DEVICE);
                Crittercism.setMetadata(metadata);
            } catch (JSONException e) {
            }
        }
    }

    public void init(Context context) {
        if (BuildConfig.CRITTERCISM_ENABLE) {
            if (BuildConfig.SIGNED_AS_RELEASE) {
                Crittercism.initialize(context, "YOUR_CRITTERCISM_RELEASE_APP_ID");
            } else {
                Crittercism.initialize(context, "YOUR_CRITTERCISM_DEBUG_APP_ID");
            }
        }
    }

    public void logException(Throwable t) {
        if (BuildConfig.CRITTERCISM_ENABLE) {
            Crittercism.logHandledException(t);
        }
    }
}

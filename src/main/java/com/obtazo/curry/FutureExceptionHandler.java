/*
 * Routes future errors either to the user or to the logs: known app exceptions become localized
 * toasts through the stored context, and anything else is logged and reported to the crash
 * service.
 */
package com.obtazo.curry;

import android.content.Context;
import android.util.Log;

import com.obtazo.curry.analytics.CrittercismService;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.client.SecurityErrorForbidGuestException;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.future.ExceptionHandler;

/**
 * Handles masked and uncaught future exceptions by showing a toast or logging them.
 */
final class FutureExceptionHandler implements ExceptionHandler {

    private final Context context;

    public FutureExceptionHandler(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void handleMasked(Exception oldEx, Exception newEx) {
        // The earlier exception is passed as the throwable so its stack trace is logged, while the
        // replacing one appears only as text.
        Log.e("future", "exception mask by new one: " + newEx, oldEx);
    }

    @Override
    public void handleUncaught(Exception e) {
        // Each known type supplies its own user message: the first two carry a string resource id,
        // and the domain exception carries an i18n key with values.
        if (e instanceof SecurityErrorForbidGuestException) {
            final SecurityErrorForbidGuestException uncaught = (SecurityErrorForbidGuestException) e;
            CurryUIs.showToast(context, uncaught.getErrorMessageResId());
        } else if (e instanceof AsyncException) {
            final AsyncException uncaught = (AsyncException) e;
            CurryUIs.showToast(context, uncaught.getErrorMessageResId());
        } else if(e instanceof DomainException){
            final DomainException exception = (DomainException) e;
            CurryUIs.showToastFromI18nKey(context, exception.getI18nKey(), exception.getI18nValues());
        } else {
            // Fallback for unrecognized exceptions: the user sees nothing, the message goes to
            // logcat and the exception goes to Crittercism.
            Log.e("FutureUncaught", e.getMessage(), e);
            CrittercismService.getInstance().logException(e);
        }
    }
}

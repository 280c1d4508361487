package com.obtazo.curry.util;

import android.os.AsyncTask;

/**
 * AsyncTask for sending chat content. execute() runs tasks one at a time on AsyncTask's serial
 * executor, so messages go out in the order the user sent them.
 */
public abstract class SendTextAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}

/*
 * Makes a Volley request deliver its outcome to a future instead of to listeners: execute returns
 * Volley's blocking RequestFuture, and executeAsync returns an IFuture backed by a Completer. Only
 * one of the two can be called, and only once per instance. The delivery hooks forward the result
 * or error to whichever completer was set.
 */
package com.obtazo.volley.request;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.obtazo.future.Completer;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.util.concurrent.Future;

public abstract class CompletableRequest<T> extends Request<T> {
    private RequestFuture<T> syncCompleter;
    private Completer<T> asyncCompleter;
    public CompletableRequest(int method, String url) {
        // No error listener is given, so errors reach callers only through deliverError.
        super(method, url, null);
    }
    
    @Override
    public final void deliverError(VolleyError error) {
        if (syncCompleter != null) {
            syncCompleter.onErrorResponse(error);
        }
        // The isComplete check keeps a repeated delivery from completing the Completer twice.
        if (asyncCompleter != null && !asyncCompleter.isComplete()) {
            asyncCompleter.completeError(error);
        }
    }
    
    @Override
    protected final void deliverResponse(T response) {
        if (syncCompleter != null) {
            syncCompleter.onResponse(response);
        }
        if (asyncCompleter != null && !asyncCompleter.isComplete()) {
            asyncCompleter.complete(response);
        }
    }
    
    public final Future<T> execute(RequestQueue requestQueue) {
        // This guard and the one in executeAsync check both completers, so a second call of either
        // method throws.
        if (asyncCompleter != null || syncCompleter != null) {
            throw new IllegalStateException("execute() only allow invoke once");
        }
        syncCompleter = RequestFuture.newFuture();
        Request<T> request = requestQueue.add(this);
        // Linking the future to the queued request lets cancelling the future cancel the request.
        syncCompleter.setRequest(request);
        return syncCompleter;
    }
    
    public final IFuture<T> executeAsync(RequestQueue requestQueue) {
        if (asyncCompleter != null || syncCompleter != null) {
            throw new IllegalStateException("execute() only allow invoke once");
        }
        asyncCompleter = Futures.createCompleter();
        requestQueue.add(this);
        return asyncCompleter.getFuture();
    }
}

package com.obtazo.curry.util;

import android.content.Context;
import android.os.AsyncTask;

import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.model.DomainException;

/**
 * An AsyncTask for blocking RPC calls whose background step may throw AsyncException or
 * DomainException. On the main thread, onPreExecute runs before the call; afterwards postExecute
 * runs first (e.g. to remove a progress dialog), then postExecuteSuccess with the result or one of
 * the postExecuteFail methods with the exception. Unless overridden, the fail methods toast the
 * error; a task made with showErrorToast false fails silently. Tasks run on AsyncTask's thread
 * pool, so a slow call does not hold up other tasks.
 */
public abstract class RpcAsyncTask<Params, Progress, Result> {

	private final Context context;
	private final boolean showErrorToast;

	public RpcAsyncTask(Context context) {
		this(context, true);
	}

	public RpcAsyncTask(Context context, boolean showErrorToast) {
		this.context = context;
		this.showErrorToast = showErrorToast;
	}

	protected abstract Result doInBackground(Params... params) throws AsyncException, DomainException;

	protected void onPreExecute() {
	}

	protected abstract void postExecute();

	protected abstract void postExecuteSuccess(Result result);

	protected void postExecuteFail(AsyncException e) {
		if (showErrorToast) {
			CurryUIs.showToast(context, e.getErrorMessageResId());
		}
	}

	protected void postExecuteFail(DomainException e) {
		if (showErrorToast) {
			CurryUIs.showToastFromI18nKey(context, e.getI18nKey(), e.getI18nValues());
		}
	}

	@SafeVarargs
	public final void execute(Params... params) {
		new Task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	/**
	 * Holds what the background step gave: a result, or the exception it threw.
	 */
	private final class Outcome {
		Result result;
		AsyncException asyncException;
		DomainException domainException;
	}

	private final class Task extends AsyncTask<Params, Progress, Outcome> {

		@Override
		protected void onPreExecute() {
			RpcAsyncTask.this.onPreExecute();
		}

		@SafeVarargs
		@Override
		protected final Outcome doInBackground(Params... params) {
			Outcome outcome = new Outcome();
			try {
				outcome.result = RpcAsyncTask.this.doInBackground(params);
			} catch (AsyncException e) {
				outcome.asyncException = e;
			} catch (DomainException e) {
				outcome.domainException = e;
			}
			return outcome;
		}

		@Override
		protected void onPostExecute(Outcome outcome) {
			postExecute();
			if (outcome.asyncException != null) {
				postExecuteFail(outcome.asyncException);
			} else if (outcome.domainException != null) {
				postExecuteFail(outcome.domainException);
			} else {
				postExecuteSuccess(outcome.result);
			}
		}
	}
}

/*
 * Starts another activity for a result and hands that result back as a future. The Builder
 * collects the managed activity, a converter and an optional request code. Its build method then
 * creates the instance, whose constructor registers a lifecycle listener on the activity before
 * the target activity is launched. When a result with the matching request code reaches that
 * listener, the converter turns the result code and data into a value that completes the future,
 * or its exception fails it.
 */
package com.obtazo.curry.lifecycle;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;

import com.obtazo.future.Completer;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

public class ActivityFutureResult<R> {
	private final IManagedActivity managedActivity;
	private final Completer<R> completer;
	private final Intent startActivityIntent;
	private final int targetRequestCode;
	@Nullable
	private final Bundle bundle;

	public interface ResultConverter<R> {
		public R convertResult(int resultCode, Intent resultData) throws Exception;
	}

	/**
	 * Derives a code from the two hash codes when none is given: the XOR is cut to its low 16 bits
	 * as a signed short and made non-negative, so 0x12345678 gives 0x5678 = 22136 and 0x0001FFFF
	 * gives -1, then 1; results lie in 0..32768.
	 */
	private static int calcRequestCode(IManagedActivity managedActivity, Intent startActivityIntent) {
		return Math.abs((short) (managedActivity.hashCode() ^ startActivityIntent.hashCode()));
	}

	private ActivityFutureResult(IManagedActivity creatorActivity, final ResultConverter<R> converter, Intent startActivityIntent, @Nullable Integer requestCode, @Nullable Bundle bundle) {
		if (creatorActivity == null) {
			throw new IllegalArgumentException("missing managed activity");
		}
		if (converter == null) {
			throw new IllegalArgumentException("missing result converter");
		}
		if (startActivityIntent == null) {
			throw new IllegalArgumentException("missing start activity intent");
		}

		this.managedActivity = creatorActivity;
		this.startActivityIntent = startActivityIntent;
		this.completer = Futures.createCompleter();

		if (requestCode == null) {
			targetRequestCode = calcRequestCode(creatorActivity, startActivityIntent);
		} else {
			targetRequestCode = requestCode;
		}
		this.bundle = bundle;

		creatorActivity.registerManagedLifecycleListener(new LifecycleListenerAdapter() {
			@Override
			public void onActivityResult(ILifecycleListener lifecycleListener, int requestCode, int resultCode, Intent data) {
				// Reacts only when the activity names this listener as the receiver, and only to
				// the first matching result, since the isComplete check drops any later one.
				if (lifecycleListener != this) {
					return;
				}
				if (completer.isComplete()) {
					return;
				}
				if (requestCode == targetRequestCode) {
					try {
						R result = converter.convertResult(resultCode, data);
						completer.complete(result);
					} catch (Exception e) {
						completer.completeError(e);
					}
				}
			}
		});
	}

	private void startTargetActivity() {
		ActivityCompat.startActivityForResult(managedActivity.asActivity(), startActivityIntent, targetRequestCode, bundle);
	}

	private IFuture<R> getFuture() {
		return completer.getFuture();
	}

	public static class Builder<R> {
		private IManagedActivity managedActivity;
		private ResultConverter<R> converter;
		private Integer requestCode;
		private ActivityOptionsCompat options;

		public Builder<R> withManagedActivity(IManagedActivity managedActivity) {
			this.managedActivity = managedActivity;
			return this;
		}

		public Builder<R> withConverter(ResultConverter<R> converter) {
			this.converter = converter;
			return this;
		}

		public Builder<R> withRequestCode(int rc) {
			this.requestCode = rc;
			return this;
		}

		/**
		 * not used anymore; the given bundle is ignored.
		 */
		@Deprecated
		public Builder<R> withBundle(Bundle b) {
			return this;
		}

		public Builder<R> withActivityOptionsCompat(ActivityOptionsCompat options) {
			this.options = options;
			return this;
		}

		public IFuture<R> build(Intent startActivityIntent) {
			// A missing activity or converter fails here with IllegalArgumentException; the
			// constructor registers the listener before the launch, so it is in place by the time
			// a result comes back.
			ActivityFutureResult<R> activityFutureResult = new ActivityFutureResult<R>(managedActivity, converter, startActivityIntent, requestCode, options != null ? options.toBundle() : null);
			activityFutureResult.startTargetActivity();
			return activityFutureResult.getFuture();
		}
	}
}

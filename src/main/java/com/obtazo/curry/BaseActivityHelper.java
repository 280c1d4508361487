/*
 * Receives an activity's lifecycle callbacks and adds shared behaviour to them: analytics session
 * calls, three standard progress dialogs, finishing on the home menu item, and fanning pause,
 * resume, activity-result and destroy events out to registered lifecycle listeners. While an
 * account exists it also listens for the app's own error broadcasts and turns them into blocking
 * dialogs that can lead to an update download or an uninstall. Futures and throttled tasks go into
 * a session and throttler created on first use, which onDestroy purges and resets, tying that work
 * to the activity's lifetime.
 */
package com.obtazo.curry;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.view.MenuItem;

import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.android.service.ActiveIntentService;
import com.obtazo.curry.android.service.ChattingAndroidService;
import com.obtazo.curry.client.home.CurryDownloadUrl;
import com.obtazo.curry.lifecycle.ILifecycleListener;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.MoreFutures;
import com.obtazo.curry.util.TaskThrottler;
import com.obtazo.curry.widget.CustomAlertDialogBuilder;
import com.obtazo.future.Consumer;
import com.obtazo.future.FutureSession;
import com.obtazo.future.IFuture;

import java.util.ArrayList;
import java.util.List;

public class BaseActivityHelper {

	/**
	 * Dialog State
	 */
	public static final int WAITING_KEY = 4;
	protected static final int SYNCING_KEY = 5;
	public static final int CANCELABLE_WAITING_KEY = 6;

	/**
	 * Created by the first addToSession; onDestroy purges it and sets it back to null, so a later
	 * add starts a fresh session.
	 */
	private FutureSession futureSession;

	private TaskThrottler taskThrottler;

	/**
	 * Calls the consumer on a snapshot of the list, so listeners may register or unregister during
	 * the callback without breaking the loop; one removed mid-pass is still called in that pass.
	 */
	private static void concurrentPopList(List<ILifecycleListener> list, Consumer<ILifecycleListener> consumer) {
		if (list.isEmpty()) {
			return;
		}

		List<ILifecycleListener> copy = new ArrayList<ILifecycleListener>(list);
		for (ILifecycleListener l : copy) {
            try {
                consumer.accept(l);
            } catch (RuntimeException e) {
                // Unchecked exceptions pass through unchanged and checked ones are wrapped; either
                // way the rest of the pass is skipped.
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
		}

		// Listeners added during the pass are picked out and notified by a recursive pass, e.g.
		// [A, B] with C added inside A's callback gives [A, B, C] minus [A, B] = [C].
		List<ILifecycleListener> butRemoveThose = new ArrayList<ILifecycleListener>(list);
		butRemoveThose.removeAll(copy);
		concurrentPopList(butRemoveThose, consumer);
	}
	
	private final Activity activity;
	
	public BaseActivityHelper(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Delegates to the shared TaskThrottler under the given name, creating it on first use; which
	 * calls count as repeats is decided there.
	 */
	public IFuture<Void> throttleOnce(String taskName, MoreFutures.Supplier<IFuture<?>> task) {
		if (taskThrottler == null) {
			taskThrottler = new TaskThrottler();
		}
		return taskThrottler.once(taskName, task);
	}
	
	/**
	 * Does nothing before the first throttleOnce or after onDestroy, since no throttler exists
	 * then.
	 */
	public void throttleReset(String taskName) {
		if (taskThrottler != null) {
			taskThrottler.reset(taskName);
		}
	}
	
	public <T> IFuture<T> addToSession(IFuture<T> future) {
		if (futureSession == null) {
			futureSession = new FutureSession();
		}
		futureSession.add(future);
		return future;
	}

	/**
	 * Each listener receives itself as the first argument, followed by the request code, result
	 * code and data.
	 */
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		concurrentPopList(lifecycleListeners, l -> l.onActivityResult(l, requestCode, resultCode, data));
	}

	/**
	 * Without an account the receiver is not registered and isReceiverRegistered stays false, so
	 * onDestroy skips unregistering it.
	 */
	public void onCreate() {
		AnalyticsServices.getInstance().createInActivity(activity);
		if (CurryManagers.pref.isAccountExists()) {
			registReceivers();
		}
	}

	/**
	 * WAITING_KEY and SYNCING_KEY give non-cancelable progress dialogs and CANCELABLE_WAITING_KEY
	 * a cancelable one; any other id returns null.
	 */
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case WAITING_KEY:
			dialog = CurryUIs.createProgressDialog(activity, false, R.string.waiting);
			break;
		case SYNCING_KEY:
			dialog = CurryUIs.createProgressDialog(activity, false, R.string.syncing);
			break;
		case CANCELABLE_WAITING_KEY:
			dialog = CurryUIs.createProgressDialog(activity, true, R.string.waiting);
			break;
		}
		return dialog;
	}

	public void onCreateFinished() {
	}

	/**
	 * Listeners get onDestroy before the list is cleared, then the receiver is unregistered and
	 * the session and throttler are released.
	 */
	public void onDestroy() {
		AnalyticsServices.getInstance().destroyInActivity(activity);
		concurrentPopList(lifecycleListeners, l -> l.onDestroy());
		lifecycleListeners.clear();
		unregistReceivers();

		if (futureSession != null) {
			futureSession.purge();
			futureSession = null;
		}
        if (taskThrottler != null) {
            taskThrottler.resetAll();
            taskThrottler = null;
        }
	}

	/**
	 * Returns true only for the home item, after finishing the activity; false lets the caller
	 * handle other items.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean selected = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			activity.finish();
			break;
		default:
			selected = false;
			break;
		}
		return selected;
	}

	public void onPause() {
		concurrentPopList(lifecycleListeners, l -> l.onPause());
	}

	public void onResume() {
		// While the delete-account flag is set, only the reinstall dialog is shown: analytics,
		// activation submission and listener onResume are all skipped.
		if (CurryManagers.pref.isEnterDeleteAccount()) {
			CustomAlertDialogBuilder.create(activity)
					.setTitle(R.string.need_reinstall_dialog_title)
					.setMessage(R.string.need_reinstall_dialog_message)
					.setPositiveButton(R.string.alert_dialog_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Uri packageURI = Uri.parse("package:com.obtazo.curry");
							Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
							activity.startActivity(uninstallIntent);
							activity.finish();
						}
					}).show();
		} else {
			AnalyticsServices.getInstance().resumeSessionInActivity(activity);
			ActiveIntentService.startSubmitActivationIfRequired(activity);
			concurrentPopList(lifecycleListeners, l -> l.onResume());
		}
	}

	public void onStart() {
		AnalyticsServices.getInstance().startSessionInActivity(activity);
	}

	public void onStop() {
		AnalyticsServices.getInstance().endSessionInActivity(activity);
	}

	public void registerManagedLifecycleListener(ILifecycleListener lifecycleListener) {
		lifecycleListeners.add(lifecycleListener);
	}

	public void unregisterManagedLifecycleListener(ILifecycleListener lifecycleListener) {
		lifecycleListeners.remove(lifecycleListener);
	}

	/**
	 * Set in registReceivers and read by unregistReceivers.
	 */
	private boolean isReceiverRegistered = false;

	/**
	 * Shows a non-cancelable dialog whose title and message come from the CurryErrorEvent carried
	 * in the broadcast.
	 */
	private class ErrorBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.obtazo.curry.CURRY_EVENT".equals(intent.getAction())) {
				final Object extra = intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");
				// A missing extra is null and fails instanceof, so it is ignored like any other
				// value that is not a CurryErrorEvent.
				if (!(extra instanceof CurryErrorEvent)) {
					return;
				}
				final CurryErrorEvent event = (CurryErrorEvent) extra;

				AlertDialog dialog = CustomAlertDialogBuilder.create(BaseActivityHelper.this.activity)
						.setMessage(event.getDialogMessageId())
						.setTitle(event.getDialogTitleId())
						.setCancelable(false)
						.setPositiveButton(R.string.alert_dialog_confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Other event types only dismiss the dialog on confirm.
								if (event == CurryErrorEvent.LOGIN_ERROR_NEED_UPDATE) {
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(CurryDownloadUrl.LOGIN_ERROR.getBitlyUrl()));
									activity.startActivity(intent);
									activity.finish();
								}

								else if (event == CurryErrorEvent.LOGIN_ERROR_NEED_REINSTALL) {
									// Setting this flag makes the next onResume show the reinstall
									// dialog instead of running its normal steps.
									CurryManagers.pref.setEnterDeleteAccount(true);
									activity.stopService(new Intent(activity, ChattingAndroidService.class));

									Uri packageURI = Uri.parse("package:com.obtazo.curry");
									Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
									activity.startActivity(uninstallIntent);
								}
							}
						})
						.create();
				dialog.show();
			}
		}
	}

	/**
	 * A single instance, so the object passed to unregisterReceiver is the one that was
	 * registered.
	 */
	private final ErrorBroadcastReceiver errorReceiver = new ErrorBroadcastReceiver();

	private void registReceivers() {
		isReceiverRegistered = true;

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.obtazo.curry.CURRY_EVENT");
		registerAppReceiver(activity, errorReceiver, intentFilter);
	}

	/**
	 * Registers a receiver of the app's own events; from SDK 33 it is not exported, so other apps
	 * cannot send to it.
	 */
	public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	private void unregistReceivers() {
		if (isReceiverRegistered) {
			activity.unregisterReceiver(errorReceiver);
		}
	}

	/**
	 * An ArrayList, so registering the same listener twice gives two calls per event, and remove
	 * drops one occurrence.
	 */
	private final List<ILifecycleListener> lifecycleListeners = new ArrayList<>();

}

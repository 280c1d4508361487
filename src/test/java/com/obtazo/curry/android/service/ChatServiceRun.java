package com.obtazo.curry.android.service;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.obtazo.curry.client.layer.EpFrameLayerSelector;
import com.obtazo.curry.start.AppServices;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.Serializable;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * ChattingAndroidService as the system runs it: created once, handed the intents the app starts
 * it with (while waitFor runs the main looper) and the alarms it sets when a test lets them fall
 * due. The layer selector is held to LiteSecure, as the app's diagnosis screen can do, so that a
 * burst of test connections does not make it try SSL once (a test of that fallback sets it back to
 * DEFAULT).
 */
public final class ChatServiceRun {

	public static final String ACTION_RECONNECT = "com.obtazo.curry.ACTION_RECONNECT";

	/** Runs the service last started; after destroy, the main looper alone. */
	private static AppServices services = AppServices.only();
	private AppServices own;

	public ChattingAndroidService start() {
		EpFrameLayerSelector.INSTANCE.setSelectRule(EpFrameLayerSelector.SelectRule.ALWAYS_LITE_SECURE);
		own = AppServices.only(ChattingAndroidService.class);
		services = own;
		return own.start(ChattingAndroidService.class);
	}

	void startCommand(Intent intent) {
		own.deliver(ChattingAndroidService.class.getName(), intent);
	}

	/**
	 * Waits for the service's alarm with this action, then delivers it as AlarmManager would.
	 */
	public void fireAlarm(String action) throws Exception {
		AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		Intent[] due = new Intent[1];
		waitFor(() -> {
			for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
				Intent intent = shadowOf(alarm.operation).getSavedIntent();
				if (action.equals(intent.getAction())) {
					alarmManager.cancel(alarm.operation);
					due[0] = intent;
					return true;
				}
			}
			return false;
		}, "alarm " + action);
		startCommand(due[0]);
	}

	/**
	 * The connection state of the service's last CONNECTION_EVENT broadcast.
	 */
	public static Serializable lastConnectionState() {
		return lastConnectionEvent(KeepConnectionAndroidService.ConnectionState.KEY_CONNECT_STATE);
	}

	/**
	 * The extra key (state, server info, layer) of the service's last CONNECTION_EVENT broadcast.
	 */
	public static Serializable lastConnectionEvent(String key) {
		Serializable value = null;
		for (Intent intent : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (KeepConnectionAndroidService.ConnectionState.ACTION_NAME.equals(intent.getAction())) {
				value = intent.getSerializableExtra(key);
			}
		}
		return value;
	}

	/**
	 * Runs the main looper, handing the running service what the app starts it with, until
	 * condition holds.
	 */
	public static void waitFor(BooleanSupplier condition, String what) throws Exception {
		services.waitFor(condition, what);
	}

	/**
	 * Runs a blocking call of the app off the main thread, as the app does, while the main looper
	 * and the service run.
	 */
	static <T> T inBackground(Callable<T> call) throws Exception {
		return services.background(call);
	}

	public void destroy() {
		if (own != null) {
			AppServices destroyed = own;
			own = null;
			services = AppServices.only();
			destroyed.destroyAll();
		}
	}
}

package com.obtazo.curry.android.service;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.obtazo.curry.client.layer.EpFrameLayerSelector;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.Serializable;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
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

	private static ChatServiceRun running;
	private ServiceController<ChattingAndroidService> controller;
	private int startId;

	public ChattingAndroidService start() {
		EpFrameLayerSelector.INSTANCE.setSelectRule(EpFrameLayerSelector.SelectRule.ALWAYS_LITE_SECURE);
		controller = Robolectric.buildService(ChattingAndroidService.class).create();
		running = this;
		return controller.get();
	}

	void startCommand(Intent intent) {
		controller.get().onStartCommand(intent, 0, ++startId);
	}

	private void pump() {
		Intent intent;
		while ((intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.getComponent() != null && ChattingAndroidService.class.getName().equals(intent.getComponent().getClassName())) {
				startCommand(intent);
			}
		}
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
		long deadline = System.currentTimeMillis() + 25000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("not reached: " + what);
			}
			if (running != null) {
				running.pump();
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/**
	 * Runs a blocking call of the app off the main thread, as the app does, while waitFor runs the
	 * main looper and the service.
	 */
	static <T> T inBackground(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task).start();
		waitFor(task::isDone, "blocking call");
		return task.get();
	}

	public void destroy() {
		if (controller != null) {
			ServiceController<ChattingAndroidService> destroyed = controller;
			controller = null;
			running = null;
			destroyed.destroy();
		}
	}
}

package com.obtazo.curry.chat;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own services as the system runs them: each is created on the first intent the app
 * starts it with (or by start) and handed every intent after, while the main looper runs.
 */
final class AppServices {

	private final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<String, ServiceController<? extends Service>>();
	private int startId;

	<S extends Service> S start(Class<S> serviceClass) {
		ServiceController<S> controller = Robolectric.buildService(serviceClass).create();
		running.put(serviceClass.getName(), controller);
		return controller.get();
	}

	@SuppressWarnings("unchecked")
	void pump() throws ClassNotFoundException {
		Application application = (Application) RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(application).getNextStartedService()) != null) {
			if (intent.getComponent() == null) {
				continue;
			}
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> controller = running.get(name);
			if (controller == null) {
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				running.put(name, controller);
			}
			controller.get().onStartCommand(intent, 0, ++startId);
		}
	}

	void waitFor(BooleanSupplier condition, String what) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("not reached: " + what);
			}
			pump();
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	void destroyAll() {
		for (ServiceController<? extends Service> controller : running.values()) {
			controller.destroy();
		}
		running.clear();
	}

	/**
	 * Runs a blocking call of the app off the main thread, as the app does, while the main looper runs.
	 */
	static <T> T inBackground(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task).start();
		long deadline = System.currentTimeMillis() + 20000;
		while (!task.isDone()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("blocking call not done");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		try {
			return task.get();
		} catch (ExecutionException e) {
			throw (Exception) e.getCause();
		}
	}
}

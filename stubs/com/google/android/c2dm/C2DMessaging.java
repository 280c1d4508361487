/*
 * Stand-in for the C2DM/GCM client helper and for Google's push service behind it, which Maven
 * Central does not serve and which can't be reached here. Registration hands back a registration id
 * made on this machine (random, kept in this stand-in's own preferences, the same id for every
 * registration of the install), and both the id and push messages reach the app as Google delivers
 * them: a broadcast to the app's own package with the category of the package name, action
 * com.google.android.c2dm.intent.REGISTRATION (extra registration_id) or
 * com.google.android.c2dm.intent.RECEIVE (the message data as extras). The app's GCM receiver
 * picks them up from there. A server in this process sends to the install here with
 * send(registrationId, data).
 */
package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.Map;

public class C2DMessaging {

	private static final String REGISTRATION_ACTION = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String RECEIVE_ACTION = "com.google.android.c2dm.intent.RECEIVE";
	private static final String EXTRA_REGISTRATION_ID = "registration_id";

	/** The app's side: the registration id its server has been told. */
	private static final String APP_PREFERENCES = "com.google.android.c2dm";
	private static final String KEY_GCM_REGISTRATION_ID = "gcmRegistrationId";

	/** The push service's side: the registration id it gave this install. */
	private static final String SERVICE_PREFERENCES = "com.google.android.c2dm.service";
	private static final String KEY_SERVICE_REGISTRATION_ID = "registrationId";

	private static final SecureRandom random = new SecureRandom();
	/** The push service's side: the install on this machine, once it registered. */
	private static volatile Context install;

	/**
	 * Asks the push service for this install's registration id. Unless the app has already stored
	 * that id as registered with its server (setGcmRegistrationId), the id is delivered to the app
	 * with a REGISTRATION broadcast.
	 */
	public static void register(Context context) {
		install = context.getApplicationContext();
		String registrationId = serviceRegistrationId(context);
		if (registrationId.equals(getGcmRegistrationId(context))) {
			return;
		}
		Intent intent = new Intent(REGISTRATION_ACTION);
		intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
		deliver(context, intent);
	}

	/**
	 * The registration id the app stored with setGcmRegistrationId, "" when none.
	 */
	private static String getGcmRegistrationId(Context context) {
		return appPreferences(context).getString(KEY_GCM_REGISTRATION_ID, "");
	}

	public static void setGcmRegistrationId(Context context, String registrationId) {
		appPreferences(context).edit().putString(KEY_GCM_REGISTRATION_ID, registrationId).apply();
	}

	public static void clearGcmRegistrationId(Context context) {
		appPreferences(context).edit().remove(KEY_GCM_REGISTRATION_ID).apply();
	}

	/**
	 * What Google's push service does when a server sends data to registrationId: a RECEIVE
	 * broadcast to the app with the data as extras. False, and nothing delivered, when
	 * registrationId is not the one this install was given (never registered, or another install's).
	 */
	public static boolean send(Context context, String registrationId, Bundle data) {
		String current = serviceRegistrationIdOrNull(context);
		if (current == null || !current.equals(registrationId)) {
			return false;
		}
		Intent intent = new Intent(RECEIVE_ACTION);
		intent.putExtras(data);
		deliver(context, intent);
		return true;
	}

	/**
	 * A server's send to registrationId: delivered as send(context, registrationId, data) on the
	 * main thread of the install on this machine. False when that install has another id, or none.
	 */
	public static boolean send(String registrationId, Map<String, String> data) {
		Context context = install;
		if (context == null || !registrationId.equals(serviceRegistrationIdOrNull(context))) {
			return false;
		}
		Bundle bundle = new Bundle();
		for (Map.Entry<String, String> entry : data.entrySet()) {
			bundle.putString(entry.getKey(), entry.getValue());
		}
		new Handler(Looper.getMainLooper()).post(() -> send(context, registrationId, bundle));
		return true;
	}

	private static void deliver(Context context, Intent intent) {
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		context.sendBroadcast(intent);
	}

	private static synchronized String serviceRegistrationId(Context context) {
		String registrationId = serviceRegistrationIdOrNull(context);
		if (registrationId == null) {
			byte[] bytes = new byte[64];
			random.nextBytes(bytes);
			registrationId = "APA91b" + Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
			servicePreferences(context).edit().putString(KEY_SERVICE_REGISTRATION_ID, registrationId).apply();
		}
		return registrationId;
	}

	private static String serviceRegistrationIdOrNull(Context context) {
		return servicePreferences(context).getString(KEY_SERVICE_REGISTRATION_ID, null);
	}

	private static SharedPreferences appPreferences(Context context) {
		return context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
	}

	private static SharedPreferences servicePreferences(Context context) {
		return context.getSharedPreferences(SERVICE_PREFERENCES, Context.MODE_PRIVATE);
	}
}

package com.obtazo.curry.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The SDK in another app broadcasts a request for the tracking id, and the app's
 * manifest receiver answers with a broadcast carrying one id, the same every time.
 */
public class SdkDistinctIdProviderTest extends AppTest {

	@Test
	public void requestIsAnsweredWithOneStableId() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		List<String> answers = new ArrayList<String>();
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				answers.add(intent.getStringExtra("SDK_DISTINCT_ID"));
			}
		}, new IntentFilter("me.curryga.sdk.ResponseTrackingDistinctId"), Context.RECEIVER_EXPORTED);

		context.sendBroadcast(new Intent("me.curryga.sdk.RequestTrackingDistinctId"));
		AppRun.settle(200);
		context.sendBroadcast(new Intent("me.curryga.sdk.RequestTrackingDistinctId"));
		AppRun.settle(200);

		assertEquals(2, answers.size());
		assertTrue(answers.get(0), answers.get(0).startsWith("EXCHANGE_"));
		assertEquals(answers.get(0), answers.get(1));
	}
}

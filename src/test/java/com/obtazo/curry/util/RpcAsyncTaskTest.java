/*
 * run starts one RpcAsyncTask whose overrides each append a tag to the shared calls list. Its
 * doInBackground throws the given failure, or returns "result p" when there is none. The tests
 * then compare calls with the expected order: pre, then post, then exactly one of the success,
 * async-fail or domain-fail tags.
 */
package com.obtazo.curry.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.model.InAppBillingSignatureException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The order of the callbacks, which the progress dialogs of the RPC screens rely on, and where each
 * outcome goes.
 */
@RunWith(RobolectricTestRunner.class)
public class RpcAsyncTaskTest {

	/**
	 * JUnit makes a new instance per test, so the list starts empty in each test but grows across
	 * several run calls within one.
	 */
	private final List<String> calls = new ArrayList<String>();

	private void run(final Exception failure) throws Exception {
		// Each run adds three entries, so the target counts from the entries already present; the
		// second run in a test waits for 6.
		final int expected = calls.size() + 3;
		new RpcAsyncTask<String, Void, String>(RuntimeEnvironment.getApplication(), false) {
			@Override
			protected void onPreExecute() {
				calls.add("pre");
			}

			@Override
			protected String doInBackground(String... params) throws AsyncException, DomainException {
				// The failure is routed by its type, and null falls through to a normal result.
				if (failure instanceof AsyncException) {
					throw (AsyncException) failure;
				}
				if (failure instanceof DomainException) {
					throw (DomainException) failure;
				}
				return "result " + params[0];
			}

			@Override
			protected void postExecute() {
				calls.add("post");
			}

			@Override
			protected void postExecuteSuccess(String result) {
				calls.add(result);
			}

			@Override
			protected void postExecuteFail(AsyncException e) {
				calls.add("async " + e.getErrorMessageResId());
			}

			@Override
			protected void postExecuteFail(DomainException e) {
				calls.add("domain " + e.getI18nKey());
			}
		}.execute("p");
		// Callbacks are posted to the main looper, which Robolectric runs only when it is idled.
		// The loop therefore idles every 10 ms, up to 500 times (about 5 s), until the three new
		// entries arrive.
		for (int i = 0; i < 500 && calls.size() < expected; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void postExecuteRunsBeforeTheSuccessCallback() throws Exception {
		run(null);
		assertEquals(Arrays.asList("pre", "post", "result p"), calls);
	}

	@Test
	public void eachExceptionTypeReachesItsFailCallback() throws Exception {
		run(new AsyncException(7));
		run(new InAppBillingSignatureException(null));
		// Each failure must reach only its own overload: the async one reports its resource id 7,
		// and the domain one reports its i18n key.
		assertEquals(Arrays.asList("pre", "post", "async 7", "pre", "post", "domain pruchase_in_app_billing_signature"), calls);
	}
}

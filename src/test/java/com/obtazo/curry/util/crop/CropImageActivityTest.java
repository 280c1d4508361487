/*
 * Checks that CropImageActivity.Builder starts the crop screen for a result with the requested
 * output size, ratio and format, and that the crop screen's answer comes back as one CropResult.
 * setUp installs a Futures handler that fails the test on any uncaught future error, sets the file
 * service and builds a resumed Host. Each test starts the crop through build(host).consume and
 * reads the started intent from Robolectric's shadow. It then feeds an answer back with
 * receiveResult and idles the main looper so the consume callback has run before results is
 * checked. Host hands every activity result to its registered ILifecycleListener objects, which is
 * the only route by which the answer can reach the builder.
 */
package com.obtazo.curry.util.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.lifecycle.ILifecycleListener;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.storage.CurryFileService;
import com.obtazo.curry.storage.DeviceExternalStorage;
import com.obtazo.future.ExceptionHandler;
import com.obtazo.future.Futures;
import com.obtazo.future.android.AndroidEventLoop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {

    /**
     * Rebuilt for each test in setUp.
     */
    private Host host;
    /**
     * Filled by the consume callback; each test expects exactly one entry per crop it starts.
     */
    private final List<CropImageActivity.CropResult> results = new ArrayList<>();

    @Before
    public void setUp() {
        // handleMasked ignores replaced errors, while handleUncaught rethrows as AssertionError so
        // an error nobody consumes in a chain fails the test instead of vanishing.
        Futures.init(AndroidEventLoop.asyncTask(), new ExceptionHandler() {
            @Override
            public void handleMasked(Exception oldEx, Exception newEx) {
            }

            @Override
            public void handleUncaught(Exception e) {
                throw new AssertionError(e);
            }
        });
        // Assigned to a static field, so it stays in place for later tests in the same JVM until
        // something reassigns it; it is set before the host is built.
        CurryManagers.curryFileService = new CurryFileService(RuntimeEnvironment.getApplication(), DeviceExternalStorage.getInstance());
        // setup() takes the activity through create, start and resume, so it can start activities
        // for a result.
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    @Test
    public void builderAsksForTheOutputAndTheResultCarriesTheWrittenFile() {
        // A non-square 250x200 output with JPEG, so that width, height, ratio and format each show
        // up as a separate extra.
        new CropImageActivity.Builder().withOutput(250, 200).withFormat(Bitmap.CompressFormat.JPEG).build(host)
                .consume(results::add);
        // Returns what the host passed to startActivityForResult; the builder must have started
        // exactly the crop activity for this to be non-null.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        Intent intent = started.intent;
        assertEquals(CropImageActivity.class.getName(), intent.getComponent().getClassName());
        // the frame has the ratio of the output
        assertEquals(250, intent.getIntExtra("aspectX", 0));
        // The ratio is passed unreduced, 250:200 rather than 5:4, and equals the output size.
        assertEquals(200, intent.getIntExtra("aspectY", 0));
        assertEquals(250, intent.getIntExtra("outputX", 0));
        assertEquals(200, intent.getIntExtra("outputY", 0));
        // The format travels as the enum's name.
        assertEquals("JPEG", intent.getStringExtra("outputFormat"));
        // The output Uri chosen by the builder, which the answer below echoes back and the result
        // must turn into a File.
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // what the crop screen sends back on success
        shadowOf(host).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(output));
        // The result is delivered through future callbacks, so without idling the looper results
        // would still be empty.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertFalse(results.get(0).isCanceled());
        // The File is built from the output Uri's path, e.g. the path of a file Uri under the file
        // service's storage.
        assertEquals(new File(output.getPath()), results.get(0).getOutputFile());
    }

    @Test
    public void anythingButOkIsCanceledWithoutFile() {
        new CropImageActivity.Builder().withOutput(512, 512).withFormat(Bitmap.CompressFormat.PNG).build(host)
                .consume(results::add);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;

        // Canceled with null data: the cancel path must not read the data intent.
        shadowOf(host).receiveResult(intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertTrue(results.get(0).isCanceled());
        // A canceled result carries no file, so callers must check isCanceled before using
        // getOutputFile.
        assertNull(results.get(0).getOutputFile());
    }

    /**
     * Hands activity results to its registered listeners, as BaseActivity does.
     */
    public static class Host extends Activity implements IManagedActivity {
        /**
         * Kept in registration order; an ArrayList allows the same listener twice.
         */
        private final List<ILifecycleListener> listeners = new ArrayList<>();

        @Override
        public void registerManagedLifecycleListener(ILifecycleListener listener) {
            listeners.add(listener);
        }

        @Override
        public void unregisterManagedLifecycleListener(ILifecycleListener listener) {
            // Removes only the first occurrence of the listener.
            listeners.remove(listener);
        }

        @Override
        public Activity asActivity() {
            return this;
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Iterates a copy so a listener that unregisters itself while handling the result does
            // not cause a ConcurrentModificationException.
            for (ILifecycleListener listener : new ArrayList<>(listeners)) {
                listener.onActivityResult(listener, requestCode, resultCode, data);
            }
        }
    }
}

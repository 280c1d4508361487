/*
 * Checks how AsyncTextViewVm ties a TextView to text that arrives later, keyed by a value. Binding
 * a new key clears the view unless the third argument is true, binding the same key again leaves
 * it alone, and only the text of the most recently bound key is ever shown. Completers let the
 * test choose when each future resolves, and idle() runs the main looper so the completion
 * callbacks execute.
 */
package com.obtazo.curry.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.obtazo.future.Completer;
import com.obtazo.future.ExceptionHandler;
import com.obtazo.future.Futures;
import com.obtazo.future.android.AndroidEventLoop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsyncTextViewVmTest {
    private AsyncTextViewVm<String> vm;

    @Before
    public void setUp() {
        // An uncaught future error fails the test instead of passing unseen.
        Futures.init(AndroidEventLoop.asyncTask(), new ExceptionHandler() {
            @Override
            public void handleMasked(Exception oldEx, Exception newEx) {
            }

            @Override
            public void handleUncaught(Exception e) {
                throw new AssertionError(e);
            }
        });
        vm = new AsyncTextViewVm<>(new TextView(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void newKeyClearsUnlessLoadedAndOnlyTheCurrentKeysTextIsShown() {
        vm.getTextView().setText("old");
        Completer<String> a = Futures.createCompleter();
        vm.bindAsync("a", a.getFuture());
        // The old text is cleared at bind time, before the future has any value.
        assertEquals("", text());
        a.complete("A");
        idle();
        assertEquals("A", text());

        // loaded keeps the shown text for a new key; the same key never clears
        Completer<String> b = Futures.createCompleter();
        // Key changes from "a" to "b", but the true flag keeps "A" on screen while b is pending.
        vm.bindAsync("b", b.getFuture(), true);
        assertEquals("A", text());
        // Same key "b" without the flag: still no clear, because the key did not change.
        vm.bindAsync("b", b.getFuture());
        assertEquals("A", text());

        // text for a key the view has moved away from is dropped
        Completer<String> c = Futures.createCompleter();
        Completer<String> d = Futures.createCompleter();
        vm.bindAsync("c", c.getFuture());
        vm.bindAsync("d", d.getFuture());
        // d resolves first and c later, so a view that showed the last arrival would end on "C";
        // "D" stays because c's key is no longer current.
        d.complete("D");
        c.complete("C");
        idle();
        assertEquals("D", text());
    }

    private String text() {
        return vm.getTextView().getText().toString();
    }

    /**
     * Drains the main looper, where the completion callbacks are queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Declares an Activity subclass that adds nothing and keeps all inherited behavior.
 */
package com.obtazo.curry;

import android.app.Activity;

public class DummyActivity extends Activity {
}

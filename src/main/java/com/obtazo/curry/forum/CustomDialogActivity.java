/*
 * Hosts a CustomDialogFragment subclass in a toolbar-less activity sized to its content, and wraps
 * launching it in a future. start builds an intent carrying the fragment class and an optional
 * topic, then turns the activity result into the future's value: the serializable under
 * "RESULT_NAME" when the result is OK with data, otherwise null. onLoggedInCreate creates the
 * fragment class by reflection and gives it every intent extra as its arguments.
 */
package com.obtazo.curry.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.BaseFragmentActivity;
import com.obtazo.curry.R;
import com.obtazo.curry.lifecycle.ActivityFutureResult;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.util.ToolBarUtil;
import com.obtazo.future.IFuture;

import java.io.Serializable;

public class CustomDialogActivity extends BaseFragmentActivity {
    /**
     * The fragment class travels as a Serializable extra, since Class implements Serializable. The
     * topic is optional and is read back by getTopic.
     */
    public static class CreateIntent {
        public static Intent of(Context context, String topic, Class<? extends BaseFragment> baseFragment) {
            final Intent intent = new Intent(context, CustomDialogActivity.class);
            intent.putExtra("TOPIC", topic);
            intent.putExtra("FRAGMENT", baseFragment);
            return intent;
        }
        public static Intent of(Context context, Class<? extends BaseFragment> baseFragment) {
            final Intent intent = new Intent(context, CustomDialogActivity.class);
            intent.putExtra("FRAGMENT", baseFragment);
            return intent;
        }

        public static String getTopic(Bundle bundle) {
            return bundle.getString("TOPIC");
        }
    }

    /**
     * A result of OK with data but no extras throws IllegalArgumentException from the converter,
     * while cancellation or missing data gives null. The unchecked cast relies on the fragment
     * having put a T under "RESULT_NAME", as getIntentWithData does.
     */
    public static <T extends Serializable> IFuture<T> start(IManagedActivity fromActivity, String topic, Class<? extends CustomDialogFragment<T>> dialogFragment) {
        final Intent startActivityIntent = CreateIntent.of(fromActivity.asActivity(), topic, dialogFragment);

        return new ActivityFutureResult.Builder<T>()
                .withManagedActivity(fromActivity)
                .withConverter((resultCode, data) -> {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            return (T) bundle.get("RESULT_NAME");
                        } else {
                            throw new IllegalArgumentException("dialog result ok must with a enum name");
                        }
                    }

                    return null;
                })
                .build(startActivityIntent);
    }
    /**
     * Same as the variant above but with no topic, so getTopic on the fragment's arguments returns
     * null.
     */
    public static <T extends Serializable> IFuture<T> start(IManagedActivity fromActivity, Class<? extends CustomDialogFragment<T>> dialogFragment) {
        final Intent startActivityIntent = CreateIntent.of(fromActivity.asActivity(), dialogFragment);

        return new ActivityFutureResult.Builder<T>()
                .withManagedActivity(fromActivity)
                .withConverter((resultCode, data) -> {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            return (T) bundle.get("RESULT_NAME");
                        } else {
                            throw new IllegalArgumentException("dialog result ok must with a enum name");
                        }
                    }

                    return null;
                })
                .build(startActivityIntent);
    }

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_not_toolbar_single_fragment);

        final Class<? extends BaseFragment> actionDialogBaseFragment = (Class<? extends BaseFragment>)getIntent().getSerializableExtra("FRAGMENT");

        // When the activity is recreated, the fragment manager restores the fragment tagged
        // "prefFragment", so this check keeps a second one from being added.
        if (getSupportFragmentManager().findFragmentByTag("prefFragment") != null) {
            return;
        }

        // The fragment class needs a public no-argument constructor; if creating it fails, the
        // stack trace is printed and the container stays empty.
        try {
            final BaseFragment fragment = actionDialogBaseFragment.newInstance();
            // Handing over all extras lets the fragment read TOPIC, FRAGMENT and any other keys
            // the caller set.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, "prefFragment").commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected ToolBarUtil.ContainerHeightParams getContainerHeightParams() {
        // WRAP_CONTENT makes the container fit the dialog instead of filling the screen.
        return ToolBarUtil.ContainerHeightParams.WRAP_CONTENT;
    }

    @Override
    protected BaseActivity.ToolBarStyle getToolBarStyle() {
        return BaseActivity.ToolBarStyle.NO;
    }
}

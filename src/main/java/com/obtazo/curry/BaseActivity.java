/*
 * Abstract activity that hands its lifecycle events, dialogs, menu selection, session futures and
 * throttling to a BaseActivityHelper, and its permission requests to a PermissionManager. Both are
 * created at the start of onCreate. Subclasses hook in through the onLoggedIn* methods, which the
 * final lifecycle methods call after the platform and helper steps. When the toolbar style is
 * DEFAULT, setContentView wraps the layout in a toolbar and sets its title. A receiver supplied by
 * getReceiverAndIntentFilter is registered in onCreate and unregistered in onDestroy.
 */
package com.obtazo.curry;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.obtazo.curry.lifecycle.ILifecycleListener;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.util.MoreFutures;
import com.obtazo.curry.util.ToolBarUtil;
import com.obtazo.future.IFuture;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, PermissionInterface, IManagedActivity {
	/**
	 * Set only when onLoggedInCreateOptionsMenu returns true, and stays null otherwise; onKeyUp
	 * reads it to open the overflow item.
	 */
	private Menu actionBarMenu;

	/**
	 * Lets unregisterReceivers skip the call when getReceiverAndIntentFilter supplied nothing.
	 */
	private boolean isReceiverRegistered;

    private BaseActivityHelper helper;

    private BroadcastReceiver receiver;
    /**
     * Holds a title given before the action bar existed; initDefaultBackToolbar prefers it over
     * getTitleResId.
     */
    private String toolBarTitle;

	/**
	 * Null until onCreate, so the permission methods below fail if they are called before it.
	 */
	private PermissionManager permissionManager;

    /**
     * Do any modification before onCreate is called, will be only executed once.
     */
    protected void beforeOnCreate() {
    }

    @Override
    public IFuture<PermissionManager.PermissionResult> requestPermissions(List<String> requests) {
    	return permissionManager.requestPermissions(requests);
    }
    
    @Override
    public void gotoAppSetting(List<String> rejectedPermissions) {
    	permissionManager.gotoAppSetting(rejectedPermissions);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
    
    /**
     * Only DEFAULT adds a toolbar in the content-view methods; NO and TOOLBAR both take the plain
     * path.
     */
    public enum ToolBarStyle {
        DEFAULT,
        NO,
        TOOLBAR
    }

    protected ToolBarStyle getToolBarStyle() {
        return ToolBarStyle.DEFAULT;
    }

    @Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        helper.onActivityResult(requestCode, resultCode, data);
        onLoggedInActivityResult(requestCode, resultCode, data);
	}


    /**
     * Helper and permission manager are built first, so beforeOnCreate and anything reached from
     * super.onCreate can use them. The subclass sets up its content before helper.onCreate and
     * before receivers are registered.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        helper = new BaseActivityHelper(this);
        permissionManager = new PermissionManager(this);
        beforeOnCreate();
		super.onCreate(savedInstanceState);
        onLoggedInCreate(savedInstanceState);
        helper.onCreate();
        registerReceivers();
        helper.onCreateFinished();
	}

    protected abstract void onLoggedInCreate(Bundle savedInstanceState);

    /**
     * getTitleResId is used only when it is positive, so its default of 0 leaves the title null.
     */
    protected void initDefaultBackToolbar(Toolbar toolBar) {
        String title = toolBarTitle;

        if (title == null && getTitleResId() > 0) {
            title = getString(getTitleResId());
        }

        ToolBarUtil.initDefaultBackToolbar(this, toolBar, title);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {

        if (getToolBarStyle() == ToolBarStyle.DEFAULT) {

            ToolBarUtil.ContainerHeightParams containerHeightParams = getContainerHeightParams();
            // The layout is wrapped in a toolbar container sized by getContainerHeightParams.
            View view = ToolBarUtil.appendToolBarFromView(this, containerHeightParams, layoutResID);

            super.setContentView(view);

            // The toolbar can be looked up only after super.setContentView has installed the
            // wrapped view.
            Toolbar toolBar = findTypeViewById(R.id.toolBar);

            initDefaultBackToolbar(toolBar);
        } else {
            super.setContentView(layoutResID);
        }
    }

    @Override
    public void setContentView(View view) {

        if (getToolBarStyle() == ToolBarStyle.DEFAULT) {

            ToolBarUtil.ContainerHeightParams height = getContainerHeightParams();

            view = ToolBarUtil.appendToolBarFromView(this, height, view);

            super.setContentView(view);

            Toolbar toolBar = findTypeViewById(R.id.toolBar);

            initDefaultBackToolbar(toolBar);
        } else {
            super.setContentView(view);
        }
    }

    /**
     * For styles other than DEFAULT this uses a fixed single-fragment layout that has no toolbar.
     */
    protected void setSingleFragmentContentView() {

        if (getToolBarStyle() == ToolBarStyle.DEFAULT) {

            View view = ToolBarUtil.getBaseToolBarView(this, getContainerHeightParams());

            super.setContentView(view);

            Toolbar toolBar = findTypeViewById(R.id.toolBar);

            initDefaultBackToolbar(toolBar);
        } else {
            super.setContentView(R.layout.activity_not_toolbar_single_fragment);
        }
    }

    protected ToolBarUtil.ContainerHeightParams getContainerHeightParams() {
        return ToolBarUtil.ContainerHeightParams.MATCH_PARENT;
    }

    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
		return helper.onCreateDialog(id);
	}

	/**
	 * Final; subclasses override onLoggedInCreateOptionsMenu. A menu that is not shown is never
	 * stored, so onKeyUp falls back to default handling.
	 */
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		boolean showMenu = onLoggedInCreateOptionsMenu(menu);
		if (showMenu) {
			actionBarMenu = menu;
		}
		return showMenu;
	}

	/**
	 * The helper is torn down first, then the receiver, then the platform.
	 */
	@Override
	protected void onDestroy() {
		helper.onDestroy();
		unregisterReceivers();
		super.onDestroy();
	}

    public final <T> IFuture<T> addToSession(IFuture<T> future) {
        return helper.addToSession(future);
    }
    
    /**
     * The same name is what throttleReset takes to clear the entry in the helper.
     */
    protected final IFuture<Void> throttleOnce(String name, MoreFutures.Supplier<IFuture<?>> task) {
        return helper.throttleOnce(name, task);
    }
    
    protected final void throttleReset(String name) {
        helper.throttleReset(name);
    }

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_MENU) {
			
			// Opens the overflow item only when a stored menu contains a visible overflowMenuItem;
			// any other menu-key press gets default handling.
			if (actionBarMenu != null && actionBarMenu.findItem(R.id.overflowMenuItem) != null && actionBarMenu.findItem(R.id.overflowMenuItem).isVisible()) {
				actionBarMenu.performIdentifierAction(R.id.overflowMenuItem, 0);
				
				return true;
			} else {
				return super.onKeyUp(keyCode, event);
			}
	    } else {
	    	return super.onKeyUp(keyCode, event);
	    }
	}
	protected void onLoggedInActivityResult(int requestCode, int resultCode, Intent data) {
	}

    public Toolbar getToolbar() {
        return findTypeViewById(R.id.toolBar);
    }

    @Override
    public final BaseActivity asActivity() {
        return this;
    }

    public boolean onLoggedInCreateOptionsMenu(Menu menu) {
		return false;
	}
	protected void onLoggedInResume() {
	}
	protected void onLoggedInStart() {
	}
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return helper.onOptionsItemSelected(item);
	}
	/**
	 * Pause and stop notify the helper before the platform, while start and resume call the
	 * platform first, then the helper, then the subclass hook.
	 */
	@Override
    protected void onPause() {
        helper.onPause();
        super.onPause();
    }

	@Override
	protected final void onResume() {
		super.onResume();
        helper.onResume();
		onLoggedInResume();
	}
	@Override
	protected final void onStart() {
		super.onStart();
        helper.onStart();
		onLoggedInStart();
	}
	@Override
	protected void onStop() {
        helper.onStop();
		super.onStop();
	}
    @Override
    public void registerManagedLifecycleListener(ILifecycleListener lifecycleListener) {
        helper.registerManagedLifecycleListener(lifecycleListener);
    }
    @Override
    public void unregisterManagedLifecycleListener(ILifecycleListener lifecycleListener) {
        helper.unregisterManagedLifecycleListener(lifecycleListener);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every menu key-down is consumed, so onKeyUp alone decides what the key does.
		return keyCode == KeyEvent.KEYCODE_MENU ? true : super.onKeyDown(keyCode, event);
	}

    private void registerReceivers() {
		Pair<BroadcastReceiver, IntentFilter> receiverAndIntentFilter = getReceiverAndIntentFilter();
		// A null pair means the activity has no receiver and the flag stays false.
		if (receiverAndIntentFilter != null) {
			isReceiverRegistered = true;
            receiver = receiverAndIntentFilter.first;
			IntentFilter intentFilter = receiverAndIntentFilter.second;
			BaseActivityHelper.registerAppReceiver(this, receiver, intentFilter);
		}
	}
    /**
     * When an action bar exists the title is applied at once; otherwise it is stored for
     * initDefaultBackToolbar to use once setContentView builds the toolbar.
     */
    public void setToolBarTitle(String toolBarTitle) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(toolBarTitle);
        } else {
            this.toolBarTitle = toolBarTitle;
        }
    }

    private void unregisterReceivers() {
		if (isReceiverRegistered) {
            unregisterReceiver(receiver);
			// Resetting the flag makes any later call do nothing.
			isReceiverRegistered = false;
		}
	}
	protected Pair<BroadcastReceiver, IntentFilter> getReceiverAndIntentFilter() {
		return null;
	}

    /**
     * The cast is unchecked: a wrong T fails with ClassCastException at the caller's assignment,
     * and an id that is not found returns null.
     */
    protected final <T extends View> T findTypeViewById(int id) {
        View view = findViewById(id);
        return (T) view;
    }
}

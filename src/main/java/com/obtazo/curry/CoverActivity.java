/*
 * Serves as the entry screen: it requests camera and storage permissions, then sends the user on
 * by the account state stored in CurryManagers.pref. A deleted-account flag leads only to an
 * uninstall prompt. Otherwise it starts analytics for the activity, writes sticker images once in
 * the background, copies ringtones, and opens home for a non-guest account or runs registration.
 * Parts that implement IManagedActivity get pause, resume, destroy and activity-result callbacks,
 * and an analytics session spans onStart to onStop.
 */
package com.obtazo.curry;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.android.service.ChattingAndroidService;
import com.obtazo.curry.lifecycle.ILifecycleListener;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.regist.StartRegistrationActivity;
import com.obtazo.curry.util.Sounds;
import com.obtazo.curry.widget.CustomAlertDialogBuilder;
import com.obtazo.future.Consumer;
import com.obtazo.future.Function;
import com.obtazo.future.IFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CoverActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback, IManagedActivity {

	/**
	 * Created at the start of onCreate; permission results are forwarded to it, so it must exist
	 * before any request is made.
	 */
	private PermissionManager permissionManager;
	/**
	 * Listeners are notified in the order they were added; duplicates are allowed, and unregister
	 * removes only the first match.
	 */
	private final List<ILifecycleListener> lifecycleListeners = new ArrayList<ILifecycleListener>();
	private boolean refererReported;

	private void copyRingtones() {
		Sounds.copyRingtones(this);
	}
	
	private IFuture<PermissionManager.PermissionResult> requestPermissions(List<String> requests){
		return permissionManager.requestPermissions(requests);
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
			@NonNull final int[] grantResults) {
		// Handing the result to the manager lets it complete the future that requestPermissions
		// returned.
		permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private IFuture<Void> onPermissionRequested() {
		// All three permissions are asked for in one batch, so one result covers the whole set.
		String[] PERMISSIONS_ALL = {
				Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE};
		// The root content view anchors the Snackbar, so it needs no layout of its own.
		final View mLayout = findViewById(android.R.id.content);
		return requestPermissions(new ArrayList<String>(Arrays.asList(PERMISSIONS_ALL))).map(new  Function<PermissionManager.PermissionResult, Void>() {
			@Override
			public Void apply(PermissionManager.PermissionResult input) {
				// Only a permanent denial shows the indefinite red bar, whose action opens this
				// app's details page in system settings; a grant or a plain denial shows nothing.
				if(input.hasPermanentDeny()){
					Snackbar barSettings = Snackbar
							.make(mLayout, R.string.permission_all_rationale, Snackbar.LENGTH_INDEFINITE)
							.setAction(R.string.ok, new View.OnClickListener() {
								public void onClick(View v) {
									Intent i = new Intent(
											android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
											Uri.fromParts("package", getPackageName(), null));
									i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(i);
								}
							});
					
					barSettings.getView().setBackgroundColor(Color.RED);
					// The action button is found by id so its text can be made black against the
					// red bar.
					TextView tv = (TextView) barSettings.getView().findViewById(com.obtazo.curry.R.id.snackbar_action);
					tv.setTextColor(Color.BLACK);

					barSettings.show();
				}
				
				// Null is returned in every case, so the next step receives no grant information
				// and runs either way.
				return null;
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
		for(ILifecycleListener lifecycleListener: lifecycleListeners) {
			lifecycleListener.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		// Analytics is torn down before listeners run, and the list is cleared afterwards so no
		// listener is called again on this instance.
		AnalyticsServices.getInstance().destroyInActivity(this);

		getWindow().setBackgroundDrawable(null);

		for(ILifecycleListener lifecycleListener: lifecycleListeners) {
			lifecycleListener.onDestroy();
		}
		lifecycleListeners.clear();
		super.onDestroy();
	}



	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		permissionManager = new PermissionManager(this);
		// Routing waits until the permission future has completed.
		onPermissionRequested().consume(new  Consumer<Void>() {
			@Override
			public void accept(Void v) {
				// In this branch the dialog is the only action: analytics, asset copying and
				// routing are all skipped, and confirming starts the uninstall screen and closes
				// this activity.
				if (CurryManagers.pref.isEnterDeleteAccount()) {
					CustomAlertDialogBuilder.create(CoverActivity.this)
							.setTitle(R.string.need_reinstall_dialog_title)
							.setMessage(R.string.need_reinstall_dialog_message)
							.setPositiveButton(R.string.alert_dialog_confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									Uri packageURI = Uri.parse("package:com.obtazo.curry");

									Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);

									startActivity(uninstallIntent);

									CoverActivity.this.finish();

								}
							}).show();

				} else {
					AnalyticsServices.getInstance().createInActivity(CoverActivity.this);
					// The flag is set only when the write returns true, so a failed copy is tried
					// again on the next launch.
					if (!CurryManagers.pref.isImageFilesWrittenToFileSystem()) {
						new AsyncTask<Void, Void, Boolean>() {

							@Override
							protected Boolean doInBackground(Void... params) {
								return CurryManagers.stickerManager.writeImageFilesFromAssetsToFileSystem(CoverActivity.this);
							}

							@Override
							protected void onPostExecute(Boolean result) {
								if (result) {
									CurryManagers.pref.setImageFilesWrittenToFileSystem(true);
								}
							}
						}.execute();
					}
					copyRingtones();
					// Only an existing non-guest account goes straight home; a guest or a missing
					// account must register first.
					if (CurryManagers.pref.isAccountExists() && !CurryManagers.pref.isGuest()) {
						enterHomeActivity();
					} else {
						// The chat service is stopped before registration; enterHomeActivity
						// starts it again for a registered account.
						stopService(new Intent(CoverActivity.this, ChattingAndroidService.class));

						StartRegistrationActivity.start(CoverActivity.this).consume(new Consumer<Boolean>() {

							@Override
							public void accept(Boolean registered) {
								// On success home opens and finishAffinity closes this task's
								// activities; on failure the cover stays open.
								if (registered) {
									startActivity(HomeActivity.CreateIntent.of(CoverActivity.this, CoverActivity.class.getSimpleName()));
									ActivityCompat.finishAffinity(CoverActivity.this);
								}
							}
						});
					}
				}
			}
		});
	}
	
	private void enterHomeActivity(){
		// The chat service starts first, and finish keeps Back from returning to the cover.
		startService(new Intent(CoverActivity.this, ChattingAndroidService.class));
		final Intent intent = HomeActivity.CreateIntent.of(this, CoverActivity.class.getSimpleName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsServices.getInstance().resumeSessionInActivity(this);
		AppEventsLogger.activateApp(this);
		// The launch intent is read on every resume, but its URL is reported only once per
		// activity instance.
		Uri target = this.getIntent().getData();
		if (target != null && !refererReported) {
			refererReported = true;
            AnalyticsServices.getInstance().refererFromFacebookUrl(target.toString());
		}
		for(ILifecycleListener lifecycleListener: lifecycleListeners) {
			lifecycleListener.onResume();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This session start is paired with endSessionInActivity in onStop.
		AnalyticsServices.getInstance().startSessionInActivity(this);
	}

	@Override
	protected void onStop() {
		AnalyticsServices.getInstance().endSessionInActivity(this);
		super.onStop();
	}

	@Override
	public void registerManagedLifecycleListener(ILifecycleListener lifecycleListener) {
		lifecycleListeners.add(lifecycleListener);
	}

	@Override
	public void unregisterManagedLifecycleListener(ILifecycleListener lifecycleListener) {
		lifecycleListeners.remove(lifecycleListener);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for(ILifecycleListener listener: lifecycleListeners) {
			// Each listener receives itself as the first argument along with the result data.
			listener.onActivityResult(listener, requestCode, resultCode, data);
		}
	}

	@Override
	public Activity asActivity() {
		return this;
	}
}

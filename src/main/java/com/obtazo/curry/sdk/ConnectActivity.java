/*
 * Screen that lets a calling app get an access token for the logged-in user. On creation it reads
 * connect parameters from the launching intent and asks the open API daemon, in the background, to
 * authorize the app key against the caller's signature. It then shows the app's name and icon with
 * agree and disagree buttons. Agree requests a token and returns it to the caller with RESULT_OK;
 * disagree and most failures finish without setting a result. A broadcast receiver is registered
 * once and removed in onDestroy, and it reloads the icon when the image transfer completes.
 */
package com.obtazo.curry.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.BaseActivityHelper;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.model.InvalidOpenApiAppKeyException;
import com.obtazo.curry.model.InvalidOpenApiAppSignatureException;
import com.obtazo.curry.model.openapi.OpenApiAppDto;
import com.obtazo.curry.model.openapi.OpenApiUserAccessTokenDto;
import com.obtazo.curry.sdk.model.ConnectParameters;
import com.obtazo.curry.sdk.model.SdkAccessToken;
import com.obtazo.curry.util.BroadcastEventMatcher;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.ImageLoader;
import com.obtazo.curry.util.RoundedLoadableImage;
import com.obtazo.curry.util.RpcAsyncTask;
import com.obtazo.curry.util.urlimage.UrlFileType;
import com.obtazo.curry.util.urlimage.UrlLoadableImage;

import org.apache.commons.lang3.StringUtils;

public class ConnectActivity extends BaseActivity {
	private static final String TAG = ConnectActivity.class.getName();

	/**
	 * These views are bound in onLoggedInCreate. The loading view and the authorize layout are
	 * swapped so that only one of them shows at a time.
	 */
	private View authorizeLayout;
	private View loadingView;
	private ImageView appIcon;
	private TextView appName;
	private View agreeBtn;
	private View disagreeBtn;
	
	private ImageLoader imageLoader;
	/**
	 * Set only when the authorized app has a non-blank image URL. loadAppIcon reads it both from
	 * the dialog and from the receiver.
	 */
	private String appIconUrl;
	/**
	 * Tracks whether the receiver is registered, so repeated registration is a no-op and
	 * unregistering happens only after a registration.
	 */
	private boolean isBroadcastReceiverRegistered;
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only events that the matcher accepts as completed transfers of the open API app
			// image type cause a reload.
			if (BroadcastEventMatcher.matchUrlFileTransferCompleteEvent(intent, UrlFileType.OPEN_API_APP_MSG_BUTTON)) {
				loadAppIcon();
			}
		}
	};
	
	/**
	 * Authorization runs off the UI thread. The result is shown only if the activity is not
	 * already finishing, so a screen the user has left gets no dialog.
	 */
	private void authorizeApp(final ConnectParameters connectParameters) {
		Log.d(TAG, "authorizeApp:" + connectParameters);
		new RpcAsyncTask<Void, Void, OpenApiAppDto>(this) {
			@Override
			protected OpenApiAppDto doInBackground(Void... params) throws AsyncException, DomainException {
				return CurryManagers.openApiDaemon.authorize(ConnectActivity.this, connectParameters.getAppKey());
			}

			@Override
			protected void postExecuteSuccess(OpenApiAppDto result) {
				if(!isFinishing()){
					displayAuthorizeDialog(result, connectParameters);
				}
			}

			// Async or network failures close the screen without a message or a result.
			protected void postExecuteFail(com.obtazo.curry.client.AsyncException exception) {
				finish();
			}

			@Override
			protected void postExecute() {
			}

			// A bad signature or a bad app key ends with a fixed description. Any other domain
			// error is logged and shown as a toast from its i18n key.
			@Override
			protected void postExecuteFail(DomainException exception) {
				if( exception instanceof InvalidOpenApiAppSignatureException ) {
					finishWithError("invalid app signature");
				}else if( exception instanceof InvalidOpenApiAppKeyException ) {
					finishWithError("invalid app key");
				}else{
					Log.e(TAG, exception.toString());
					CurryUIs.showToastFromI18nKey(ConnectActivity.this, exception.getI18nKey());
					finish();
				}
			}
		}.execute();
	}

	/**
	 * The agree listener is attached here, not at creation, so that it captures the authorized app
	 * DTO and the connect parameters it needs for the token request.
	 */
	protected void displayAuthorizeDialog(final OpenApiAppDto openApiAppDto, final ConnectParameters loginCredential) {
		Log.d(TAG, "displayAuthorizeDialog:" + openApiAppDto);
		
		loadingView.setVisibility(View.GONE);
		authorizeLayout.setVisibility(View.VISIBLE);
		
		appName.setText(openApiAppDto.getName());
		if (!StringUtils.isBlank(openApiAppDto.getImageUrl())) {
			appIconUrl = openApiAppDto.getImageUrl();
			loadAppIcon();
		}

		agreeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getAccessToken(openApiAppDto, loginCredential);
				// After the token request starts, the loading view returns and the buttons are
				// hidden, so agree cannot be tapped again while the request is running.
				loadingView.setVisibility(View.VISIBLE);
				authorizeLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Returns null after finishing with an error toast when the intent or its extras are missing.
	 * Callers must check for null before they authorize.
	 */
	private ConnectParameters extractConnectParametersFromIntent() {
		ConnectParameters ret = null;
		Intent intent = getIntent();
		if (intent == null) {
			finishWithError("no intent");
		} else {
			Bundle extras = intent.getExtras();
			if (extras == null) {
				finishWithError("no intent extras");
			} else {
				ret = ConnectParameters.fromBundle(extras);
			}
		}
		return ret;
	}

	/**
	 * A null result still produces RESULT_OK, but with an empty intent that has no token extras.
	 */
	protected void finishWithAccessToken(OpenApiUserAccessTokenDto result) {
		Log.d(TAG, "finishWithAccessToken:" + result);
		Intent resultIntent = new Intent();
		if (result != null) {
			SdkAccessToken accessToken = new SdkAccessToken(result.getUid(), result.getOpenApiAppId(),
					result.getAccessToken(), result.getExpireTime());
			Log.d(TAG, "accessToken:" + accessToken);
			Bundle resultData = accessToken.toBundle();
			resultIntent.putExtras(resultData);
		}
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}

	/**
	 * The description is added after the localized open API error prefix, giving a toast of the
	 * form "prefix: invalid app key".
	 */
	private void finishWithError(String description) {
		Log.e(TAG, "finishWithError:" + description);
		CurryUIs.showToast(this, getString(R.string.error_open_api) + ": " + description);
		finish();
	}

	/**
	 * Domain failures are not overridden here, so RpcAsyncTask's own handling applies to them.
	 * Only async failures close the screen.
	 */
	protected void getAccessToken(final OpenApiAppDto openApiAppDto, final ConnectParameters loginCredential) {
		Log.d(TAG, "getAccessToken:" + openApiAppDto);
		new RpcAsyncTask<Void, Void, OpenApiUserAccessTokenDto>(this) {
			@Override
			protected OpenApiUserAccessTokenDto doInBackground(Void... params) throws AsyncException, DomainException {
				return CurryManagers.openApiDaemon.connect(openApiAppDto, loginCredential);
			}

			@Override
			protected void postExecuteSuccess(OpenApiUserAccessTokenDto result) {
				if(!isFinishing()){
					finishWithAccessToken(result);
				}
			}

			protected void postExecuteFail(com.obtazo.curry.client.AsyncException exception) {
				finish();
			}

			@Override
			protected void postExecute() {
			}
		}.execute();
	}

	/**
	 * Requests a fixed-size rounded icon from appIconUrl. Because the receiver calls this again
	 * when the transfer completes, an early attempt made before the file arrived gets retried.
	 */
	private void loadAppIcon() {
		imageLoader.loadImage(appIcon, new RoundedLoadableImage(
				UrlLoadableImage.createFixedSize(appIconUrl, UrlFileType.OPEN_API_APP_MSG_BUTTON, 100, 100, false), 100, 100, 10));
	}

	private void registBroadCastReceiver() {
		if (!isBroadcastReceiverRegistered) {
			isBroadcastReceiverRegistered = true;
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.obtazo.curry.util.urlimage.UrlFileTransferEvent.ACTION_NAME");
			BaseActivityHelper.registerAppReceiver(this, receiver, intentFilter);
		}
	}
	
	/**
	 * The receiver is unregistered before the superclass teardown so it no longer fires on a
	 * destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		unregistBroadcastReceiver();
	    super.onDestroy();
	}

	/**
	 * Views and listeners are bound before authorizeApp starts, so its success callback can use
	 * them. Disagree just finishes, which leaves the caller with Android's default canceled
	 * result.
	 */
	@Override
	protected void onLoggedInCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_connect);  
		imageLoader = ImageLoader.createImageLoader(this);
		
		loadingView = findViewById(R.id.loading);
		authorizeLayout = findViewById(R.id.authorizeLayout);
		agreeBtn = findViewById(R.id.agreeBtn);
		appIcon = (ImageView) findViewById(R.id.appIcon);
		appName = (TextView) findViewById(R.id.appName);
		disagreeBtn = findViewById(R.id.disagreeBtn);
		disagreeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ConnectParameters connectParameters = extractConnectParametersFromIntent();
		if (connectParameters != null) {
			authorizeApp(connectParameters);
		}
		registBroadCastReceiver();
	}

	/**
	 * Shows the connect title without home or up navigation.
	 */
	@Override
	protected void initDefaultBackToolbar(Toolbar toolbar) {
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(R.string.connect_title);
	}
	
	private void unregistBroadcastReceiver() {
		if (isBroadcastReceiverRegistered) {
			isBroadcastReceiverRegistered = false;
			unregisterReceiver(receiver);
		}
	}
	
}

/*
 * Screen with no interactive controls that disconnects a calling app's device from the current
 * user. It reads disconnect parameters from the intent and rejects them unless their uid matches
 * the stored user uid. It then asks the open API daemon, in the background, to disconnect, and
 * finishes on both success and failure. Bad-signature and bad-key errors are shown through a
 * localized format string that takes a short description as its argument.
 */
package com.obtazo.curry.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.model.InvalidOpenApiAppKeyException;
import com.obtazo.curry.model.InvalidOpenApiAppSignatureException;
import com.obtazo.curry.sdk.model.DisconnectParameters;
import com.obtazo.curry.util.Contexts;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.RpcAsyncTask;

import org.apache.commons.lang3.StringUtils;

public class DisconnectActivity extends BaseActivity {
	private static final String TAG = DisconnectActivity.class.getName();

	private void disconnect(final DisconnectParameters disconnectParameters){
		Log.d(TAG, "disconnect:" + disconnectParameters);
		new RpcAsyncTask<Void, Void, Void>(this){
			@Override
			protected Void doInBackground(Void... params) throws AsyncException, DomainException {
				CurryManagers.openApiDaemon.disconnectDevice(DisconnectActivity.this, disconnectParameters);
				return null;
			}

			@Override
			protected void postExecuteSuccess(Void result) {
				if(!isFinishing()){
					Log.d(TAG, "disconnect successfully");
					finish();
				}
			}

			@Override
			protected void postExecuteFail(com.obtazo.curry.client.AsyncException exception) {
				finish();
			}

			@Override
			protected void postExecute() {
				
			}
			
			@Override
			protected void postExecuteFail(DomainException exception) {
				// The resource id is resolved from the exception's i18n key before branching. For
				// the two known errors it serves as a format string, as in getString(id, "invalid
				// app key").
				int stringResourceId = Contexts.getStringResourceId(DisconnectActivity.this, exception.getI18nKey());
				
				if( exception instanceof InvalidOpenApiAppSignatureException ) {
					finishWithError(getString(stringResourceId, "invalid app signature"));
				}else if( exception instanceof InvalidOpenApiAppKeyException ) {
					finishWithError(getString(stringResourceId, "invalid app key"));
				}else{
					Log.e(TAG, exception.toString());
					CurryUIs.showToastFromI18nKey(DisconnectActivity.this, exception.getI18nKey());
					finish();
				}
			}
		}.execute();
	}

	/**
	 * Returns null when the intent or extras are missing, or when the uid differs from the stored
	 * uid; in each case it first finishes with an error. A null result makes onLoggedInCreate skip
	 * the network call.
	 */
	private DisconnectParameters extractDisconnectParametersFromIntent() {
		DisconnectParameters ret = null;
		Intent intent = getIntent();
		if (intent == null) {
			finishWithError("no intent");
		} else {
			Bundle extras = intent.getExtras();
			if (extras == null) {
				finishWithError("no intent extras");
			} else {
				ret = DisconnectParameters.fromBundle(extras);
				
				String uid = ret.getUid();
				if(!StringUtils.equals(CurryManagers.pref.getUid(), uid)){
					ret = null;
					finishWithError("uid not matched");
				}
			}
		}
		return ret;
	}


	/**
	 * The type is added after the localized open API error prefix in the toast, and the activity
	 * then finishes without a result.
	 */
	private void finishWithError(String type) {
		Log.e(TAG, "finishWithError:" + type);
		CurryUIs.showToast(this, getString(R.string.error_open_api) + ": " + type);
		finish();
	}

	@Override
	protected void onLoggedInCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_disconnect);
		DisconnectParameters disconnectParameters = extractDisconnectParametersFromIntent();
		if (disconnectParameters != null) {
			disconnect(disconnectParameters);
		}
	}

	/**
	 * Keeps the toolbar without a title and without home or up navigation.
	 */
	@Override
	protected void initDefaultBackToolbar(Toolbar toolbar) {
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
	}

}

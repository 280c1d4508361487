/*
 * Client-side gateway to the open API service. authorize identifies the calling package, hashes
 * its signing signature and lets the server check the app key against that hash. connect and
 * disconnectDevice build on the authorized app's id. getApp keeps apps by id in an in-memory map
 * for the daemon's lifetime, and two uri helpers take the second path segment as a board id.
 */
package com.obtazo.curry.sdk;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.client.service.OpenApiService;
import com.obtazo.curry.model.InvalidOpenApiAppKeyException;
import com.obtazo.curry.model.InvalidOpenApiAppSignatureException;
import com.obtazo.curry.model.openapi.OpenApiAppDto;
import com.obtazo.curry.model.openapi.OpenApiUserAccessTokenDto;
import com.obtazo.curry.sdk.model.ConnectParameters;
import com.obtazo.curry.sdk.model.DisconnectParameters;
import com.obtazo.curry.util.Contexts;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenApiDaemon {
	private static final String TAG = OpenApiDaemon.class.getSimpleName();
	private final OpenApiService openApiService;
	private final Map<String, OpenApiAppDto> cache = new HashMap<String, OpenApiAppDto>();
	
	public OpenApiDaemon (OpenApiService openApiService){
		this.openApiService = openApiService;
	}

	public OpenApiAppDto authorize(Activity activity, String appKey) throws InvalidOpenApiAppSignatureException, InvalidOpenApiAppKeyException, AsyncException {
		// check signature
		String packageName = activity.getCallingPackage();
		String signatureHash = Contexts.getSignatureHash(activity, packageName);

		// server-side authorization
		return openApiService.authorizeApp(appKey, signatureHash);
	}

	public OpenApiUserAccessTokenDto connect(OpenApiAppDto openApiAppDto, ConnectParameters connectParameters)  throws AsyncException{
		String openApiAppId = openApiAppDto.getOpenApiAppId();
		return openApiService.connect(openApiAppId, connectParameters.getAppUniqueDeviceId());
	}

	public void disconnectDevice(Activity activity, DisconnectParameters disconnectParameters)
			throws InvalidOpenApiAppSignatureException, InvalidOpenApiAppKeyException, AsyncException {
		// Disconnect authorizes again, so the caller's signature is rechecked and the app id comes
		// from the server rather than from the intent.
		OpenApiAppDto app = authorize(activity, disconnectParameters.getAppKey());
		
		final String uid = CurryManagers.pref.getUid();
		// Throws an unchecked exception when the stored uid differs from the requested one, so a
		// mismatch never reaches the server.
		if( !uid.equals(disconnectParameters.getUid()) ) {
			throw new IllegalArgumentException("disconnectDevice but not my uid");
		}
		
		openApiService.disconnectDevice(app.getOpenApiAppId(), disconnectParameters.getAppUniqueDeviceId());
	}

	/**
	 * Entries never expire. A null server response is stored but still counts as a miss, because
	 * get returns null for it and the server is asked again.
	 */
	public OpenApiAppDto getApp(String appId) throws AsyncException {
		OpenApiAppDto ret = cache.get(appId);
		if(ret != null){
			Log.d(TAG, "cache hit");
		}else{
			ret = openApiService.getApp(appId);
			Log.d(TAG, "cache miss:" + ret);
			cache.put(appId, ret);
		}
		return ret;
	}

	public String tryResolveOpenBoardId(Uri uri){
		return resovleFirstPath(uri);
	}

	public String tryResolveCreateArticleBoardId(Uri uri) {
		return resovleFirstPath(uri);
	}
	
	/**
	 * For a path such as /board/abc, the segments are [board, abc], so abc is returned. A null uri
	 * or a path with fewer than two segments yields null.
	 */
	private String resovleFirstPath(Uri uri){
		String resolvedBoardId = null;
		if (uri != null) {
			List<String> pathSegments = uri.getPathSegments();
			if (pathSegments.size() >= 2) {
				resolvedBoardId = pathSegments.get(1);
			}
		}
		return resolvedBoardId;
	}
}

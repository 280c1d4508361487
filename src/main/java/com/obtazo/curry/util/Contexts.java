package com.obtazo.curry.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Contexts {

	/**
	 * Returns 0 when the app has no string resource of that name.
	 */
	public static int getStringResourceId(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}

	/**
	 * The package of the activity the intent would start, or null when nothing handles it.
	 */
	public static String resolvePackageNameForIntent(Context context, Intent intent) {
		ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveInfo == null || resolveInfo.activityInfo == null) {
			return null;
		}
		return resolveInfo.activityInfo.packageName;
	}

	/**
	 * Base64 (no wrap) of the SHA-1 of the package's first signing certificate, the key hash form.
	 * Returns null when the package is not installed or has no signature.
	 */
	@SuppressWarnings("deprecation")
	public static String getSignatureHash(Context context, String packageName) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			Signature[] signatures = packageInfo.signatures;
			if (signatures == null || signatures.length == 0) {
				return null;
			}
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			return Base64.encodeToString(md.digest(signatures[0].toByteArray()), Base64.NO_WRAP);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

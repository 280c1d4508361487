/*
 * Resolves a string resource by its key name. An id of 0 means there is no such resource, so null
 * is returned instead of calling getString.
 */
package com.obtazo.curry.util;

import android.content.Context;

public class Resources {
	public static String getString(final Context context, final String i18nKey, final Object[] i18nValues) {

		int resourceId = Contexts.getStringResourceId(context, i18nKey);
		return resourceId == 0 ? null : context.getString(resourceId, i18nValues);
	}

	public static String getString(final Context context, final String i18nKey) {

		int id = Contexts.getStringResourceId(context, i18nKey);
		return id == 0 ? null : context.getString(id);
	}
}

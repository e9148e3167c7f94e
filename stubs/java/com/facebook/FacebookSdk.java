/*
 * Stand-in for the Facebook SDK's FacebookSdk: it only keeps the application context, which the
 * Graph stand-in (com.facebook_old.android.GraphStore) uses to remember the tokens it issued.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private static Context sApplicationContext;

	public static synchronized void sdkInitialize(Context context) {
		sApplicationContext = context.getApplicationContext();
	}

	/**
	 * Null until sdkInitialize has run in this process.
	 */
	public static synchronized Context getApplicationContext() {
		return sApplicationContext;
	}
}

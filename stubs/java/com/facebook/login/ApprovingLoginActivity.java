/*
 * Stand-in for the Facebook login dialog: the user approves at once. It gets a user token from
 * the Graph stand-in, returns it with RESULT_OK to the screen that called
 * LoginManager.logInWithReadPermissions, and closes.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook_old.android.GraphStore;

public class ApprovingLoginActivity extends Activity {
	/**
	 * Sixty days, in milliseconds.
	 */
	private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(this);

		Intent data = new Intent();
		data.putExtra(LoginManager.EXTRA_ACCESS_TOKEN, GraphStore.issueToken(GraphStore.USER_ID));
		data.putExtra(LoginManager.EXTRA_EXPIRES, System.currentTimeMillis() + TOKEN_LIFETIME);
		setResult(RESULT_OK, data);
		finish();
	}
}

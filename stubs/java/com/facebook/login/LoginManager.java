/*
 * Stand-in for the Facebook SDK's LoginManager. logIn starts ApprovingLoginActivity for result
 * with request code 32665; that activity answers as a user who approves, with a token the Graph
 * stand-in issued. The caller hands the result to its CallbackManager, which gives the callback
 * registered here onSuccess, or onCancel for any result but RESULT_OK.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.Date;

public class LoginManager {
	private static final int LOGIN_REQUEST_CODE = 32665;

	static final String EXTRA_ACCESS_TOKEN = "stand_in_access_token";
	static final String EXTRA_EXPIRES = "stand_in_expires";

	private static LoginManager sInstance;

	public static synchronized LoginManager getInstance() {
		if (sInstance == null) {
			sInstance = new LoginManager();
		}
		return sInstance;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		activity.startActivityForResult(new Intent(activity, ApprovingLoginActivity.class),
				LOGIN_REQUEST_CODE);
	}

	public void registerCallback(CallbackManager callbackManager,
			final FacebookCallback<LoginResult> callback) {
		callbackManager.registerHandler(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode != Activity.RESULT_OK) {
					callback.onCancel();
					return;
				}
				String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
				if (token == null) {
					callback.onError(new FacebookException("no access token in the login result"));
					return;
				}
				Date expires = new Date(data.getLongExtra(EXTRA_EXPIRES, 0));
				callback.onSuccess(new LoginResult(new AccessToken(token, expires)));
			}
		});
	}
}

/*
 * Stand-in for the Live SDK's LiveAuthClient. login answers as a user who approves: CONNECTED with
 * a session holding a newly issued access token (valid one hour) and a refresh token. initialize
 * trades that refresh token for a new access token; a refresh token it never issued, or none after
 * logout, ends in onAuthError. The issued refresh token is kept in a SharedPreferences file, so it
 * survives the process; logout clears it. Listeners are called on the calling thread.
 */
package com.microsoft.live;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.UUID;

public class LiveAuthClient {
	private static final String PREFS_NAME = "live_auth_stand_in";
	private static final String KEY_REFRESH_TOKEN = "refresh_token";
	private static final long ACCESS_TOKEN_LIFETIME = 60L * 60 * 1000;

	private Context mContext;

	public LiveAuthClient(Context context, String clientId) {
		mContext = context.getApplicationContext();
	}

	public void login(Activity activity, Iterable<String> scopes, LiveAuthListener listener) {
		String refreshToken = newToken();
		prefs().edit().putString(KEY_REFRESH_TOKEN, refreshToken).commit();
		listener.onAuthComplete(LiveStatus.CONNECTED, newSession(refreshToken), null);
	}

	/**
	 * Without a refresh token, the one this client issued last is used.
	 */
	public void initialize(Iterable<String> scopes, LiveAuthListener listener, Object userState,
			String refreshToken) {
		String issued = prefs().getString(KEY_REFRESH_TOKEN, "");
		if (refreshToken == null || refreshToken.length() == 0) {
			refreshToken = issued;
		}
		if (issued.length() == 0 || !issued.equals(refreshToken)) {
			listener.onAuthError(new LiveAuthException("invalid_grant: the refresh token is not valid"),
					userState);
			return;
		}
		listener.onAuthComplete(LiveStatus.CONNECTED, newSession(refreshToken), userState);
	}

	public void logout(LiveAuthListener listener) {
		prefs().edit().remove(KEY_REFRESH_TOKEN).commit();
		if (listener != null) {
			listener.onAuthComplete(LiveStatus.NOT_CONNECTED, null, null);
		}
	}

	private LiveConnectSession newSession(String refreshToken) {
		return new LiveConnectSession(newToken(), refreshToken,
				new Date(System.currentTimeMillis() + ACCESS_TOKEN_LIFETIME));
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}

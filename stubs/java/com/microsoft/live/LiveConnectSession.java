/*
 * Stand-in for the Live SDK's LiveConnectSession: the access token, the refresh token and when the
 * access token expires.
 */
package com.microsoft.live;

import java.util.Date;

public class LiveConnectSession {
	private String mAccessToken;
	private String mRefreshToken;
	private Date mExpiresIn;

	LiveConnectSession(String accessToken, String refreshToken, Date expiresIn) {
		mAccessToken = accessToken;
		mRefreshToken = refreshToken;
		mExpiresIn = expiresIn;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public String getRefreshToken() {
		return mRefreshToken;
	}

	public Date getExpiresIn() {
		return mExpiresIn;
	}
}

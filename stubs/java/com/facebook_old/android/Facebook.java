/*
 * Stand-in for the old Facebook Android SDK's Facebook object: it holds the access token and its
 * expiry (epoch milliseconds, 0 for none) that AsyncFacebookRunner sends with each request.
 */
package com.facebook_old.android;

public class Facebook {
	private String mAccessToken;
	private long mAccessExpires;

	public Facebook(String appId) {
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String accessToken) {
		mAccessToken = accessToken;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long accessExpires) {
		mAccessExpires = accessExpires;
	}

	/**
	 * A token is held and has not expired. The Graph stand-in still decides whether it knows it.
	 */
	public boolean isSessionValid() {
		return mAccessToken != null && mAccessToken.length() > 0
				&& (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}
}

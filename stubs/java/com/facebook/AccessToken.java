/*
 * Stand-in for the Facebook SDK's AccessToken: the token a login issued and when it expires.
 */
package com.facebook;

import java.util.Date;

public class AccessToken {
	private String mToken;
	private Date mExpires;

	public AccessToken(String token, Date expires) {
		mToken = token;
		mExpires = expires;
	}

	public String getToken() {
		return mToken;
	}

	public Date getExpires() {
		return mExpires;
	}
}

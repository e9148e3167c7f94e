/*
 * Stand-in for the old Facebook Android SDK's FacebookError: a request the Graph refused, handed
 * to RequestListener.onFacebookError.
 */
package com.facebook_old.android;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}

/*
 * Stand-in for the Facebook SDK's FacebookException, handed to FacebookCallback.onError when a
 * login result carries no token.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}

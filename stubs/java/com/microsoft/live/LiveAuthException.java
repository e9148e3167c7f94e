/*
 * Stand-in for the Live SDK's LiveAuthException, handed to LiveAuthListener.onAuthError.
 */
package com.microsoft.live;

public class LiveAuthException extends Exception {

	public LiveAuthException(String message) {
		super(message);
	}
}

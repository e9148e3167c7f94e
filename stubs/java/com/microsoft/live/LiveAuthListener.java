/*
 * Stand-in for the Live SDK's LiveAuthListener: how a login, initialize or logout ends. userState
 * is what the caller passed in.
 */
package com.microsoft.live;

public interface LiveAuthListener {
	void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState);

	void onAuthError(LiveAuthException exception, Object userState);
}

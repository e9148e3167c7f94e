/*
 * Stand-in for the Live SDK's LiveConnectClient; the app only reads its session back.
 */
package com.microsoft.live;

public class LiveConnectClient {
	private LiveConnectSession mSession;

	public LiveConnectClient(LiveConnectSession session) {
		mSession = session;
	}

	public LiveConnectSession getSession() {
		return mSession;
	}
}

/*
 * Stand-in for the Live SDK's LiveStatus: whether a sign-in left the user connected.
 */
package com.microsoft.live;

public enum LiveStatus {
	CONNECTED,
	NOT_CONNECTED
}

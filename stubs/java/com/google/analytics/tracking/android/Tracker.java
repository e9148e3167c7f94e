/*
 * Stand-in for Google Analytics v3's Tracker: hits are dropped, nothing is sent.
 */
package com.google.analytics.tracking.android;

import java.util.Map;

public class Tracker {

	public void send(Map<String, String> params) {
	}
}

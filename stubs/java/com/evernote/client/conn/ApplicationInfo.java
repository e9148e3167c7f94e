/*
 * Stand-in for the Evernote Android SDK's ApplicationInfo: the consumer key, secret, service host
 * and application name and version a session is built from.
 */
package com.evernote.client.conn;

public class ApplicationInfo {
	private String mEvernoteHost;

	public ApplicationInfo(String consumerKey, String consumerSecret, String evernoteHost,
			String appName, String appVersion) {
		// Only the host is read back; the stand-in signs nobody in with the key and secret.
		mEvernoteHost = evernoteHost;
	}

	public String getEvernoteHost() {
		return mEvernoteHost;
	}
}

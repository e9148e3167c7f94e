/*
 * Stand-in for the Evernote Android SDK's AuthenticationResult: what a finished sign-in leaves,
 * the token, the note store URL, the web API URL prefix and the user id.
 */
package com.evernote.client.oauth.android;

public class AuthenticationResult {
	private String mAuthToken;
	private String mNoteStoreUrl;
	private String mWebApiUrlPrefix;
	private int mUserId;

	public AuthenticationResult(String authToken, String noteStoreUrl, String webApiUrlPrefix,
			int userId) {
		mAuthToken = authToken;
		mNoteStoreUrl = noteStoreUrl;
		mWebApiUrlPrefix = webApiUrlPrefix;
		mUserId = userId;
	}

	public String getAuthToken() {
		return mAuthToken;
	}

	public String getNoteStoreUrl() {
		return mNoteStoreUrl;
	}

	public String getWebApiUrlPrefix() {
		return mWebApiUrlPrefix;
	}

	public int getUserId() {
		return mUserId;
	}
}

/*
 * Stand-in for the old Facebook Android SDK's AsyncFacebookRunner. Requests go to the in-process
 * Graph stand-in (GraphStore) with the Facebook object's current token, and the listener is told
 * the outcome on the calling thread: onComplete with the JSON answer, or onFacebookError when the
 * Graph refused the request (unknown or empty token, a page or node the token may not use, an
 * unknown path, missing fields).
 */
package com.facebook_old.android;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	/**
	 * The outcome of one request; state is what the caller passed with it.
	 */
	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	private Facebook mFacebook;

	public AsyncFacebookRunner(Facebook facebook) {
		mFacebook = facebook;
	}

	/**
	 * A GET without parameters.
	 */
	public void request(String graphPath, RequestListener listener) {
		request(graphPath, new Bundle(), "GET", listener, null);
	}

	public void request(String graphPath, Bundle parameters, String httpMethod,
			RequestListener listener, Object state) {
		String response;
		try {
			response = GraphStore.answer(graphPath, parameters, httpMethod, mFacebook.getAccessToken());
		} catch (FacebookError e) {
			listener.onFacebookError(e, state);
			return;
		}
		listener.onComplete(response, state);
	}

	/**
	 * The Graph forgets the token, and the Facebook object drops it.
	 */
	public void logout(Context context, RequestListener listener) {
		GraphStore.revokeToken(mFacebook.getAccessToken());
		mFacebook.setAccessToken(null);
		mFacebook.setAccessExpires(0);
		listener.onComplete("true", null);
	}
}

/*
 * Stand-in for the Evernote Android SDK's EvernoteSession. Sign-in answers as a user who approves:
 * authenticate records that a login is in progress (and opens ApprovingAuthActivity, which closes
 * at once so the caller resumes), and completeAuthentication, called on resume, then issues a
 * token and makes the session logged in. The state is kept in a SharedPreferences file, so a new
 * session object sees it; logOut clears it. Notes go to the in-process NoteStore.
 */
package com.evernote.client.oauth.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evernote.client.conn.ApplicationInfo;
import com.evernote.edam.notestore.NoteStore;

import java.io.File;
import java.util.Random;
import java.util.UUID;

public class EvernoteSession {
	private static final String PREFS_NAME = "evernote_session_stand_in";
	private static final String KEY_PENDING = "login_pending";
	private static final String KEY_TOKEN = "auth_token";
	private static final String KEY_NOTE_STORE_URL = "note_store_url";
	private static final String KEY_WEB_API_URL = "web_api_url_prefix";
	private static final String KEY_USER_ID = "user_id";

	/**
	 * The constructors take no Context, so the one authenticate gets is kept for every session
	 * object of the process.
	 */
	private static Context sAppContext;

	private ApplicationInfo mInfo;
	private AuthenticationResult mAuthResult;

	public EvernoteSession(ApplicationInfo info, File tempDir) {
		mInfo = info;
	}

	public EvernoteSession(ApplicationInfo info, AuthenticationResult authResult, File tempDir) {
		mInfo = info;
		mAuthResult = authResult;
	}

	public void authenticate(Context context) {
		sAppContext = context.getApplicationContext();
		prefs().edit().putBoolean(KEY_PENDING, true).commit();

		context.startActivity(new Intent(context, ApprovingAuthActivity.class));
	}

	/**
	 * Does nothing unless authenticate started a login that has not completed yet.
	 */
	public void completeAuthentication() {
		SharedPreferences prefs = prefs();
		if (prefs == null || !prefs.getBoolean(KEY_PENDING, false)) {
			return;
		}

		String host = mInfo.getEvernoteHost();
		int userId = 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
		mAuthResult = new AuthenticationResult("ever-" + UUID.randomUUID().toString(),
				"https://" + host + "/shard/s1/notestore", "https://" + host + "/shard/s1/", userId);

		prefs.edit()
				.remove(KEY_PENDING)
				.putString(KEY_TOKEN, mAuthResult.getAuthToken())
				.putString(KEY_NOTE_STORE_URL, mAuthResult.getNoteStoreUrl())
				.putString(KEY_WEB_API_URL, mAuthResult.getWebApiUrlPrefix())
				.putInt(KEY_USER_ID, userId)
				.commit();
	}

	/**
	 * Null while the session is not logged in.
	 */
	public AuthenticationResult getAuthenticationResult() {
		return isLoggedIn() ? mAuthResult : null;
	}

	public boolean isLoggedIn() {
		if (mAuthResult == null) {
			mAuthResult = loadAuthResult();
		}
		return mAuthResult != null;
	}

	public String getAuthToken() {
		return isLoggedIn() ? mAuthResult.getAuthToken() : null;
	}

	public NoteStore.Client createNoteStore() {
		return new NoteStore.Client();
	}

	public void logOut() {
		mAuthResult = null;
		SharedPreferences prefs = prefs();
		if (prefs != null) {
			prefs.edit().clear().commit();
		}
	}

	private AuthenticationResult loadAuthResult() {
		SharedPreferences prefs = prefs();
		if (prefs == null) {
			return null;
		}
		String token = prefs.getString(KEY_TOKEN, "");
		if (token.equals("")) {
			return null;
		}
		return new AuthenticationResult(token, prefs.getString(KEY_NOTE_STORE_URL, ""),
				prefs.getString(KEY_WEB_API_URL, ""), prefs.getInt(KEY_USER_ID, 0));
	}

	private static SharedPreferences prefs() {
		return sAppContext == null ? null : sAppContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}

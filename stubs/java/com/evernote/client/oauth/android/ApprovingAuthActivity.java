/*
 * Stand-in for the Evernote sign-in page: the user approves at once, so it closes as soon as it
 * opens and the calling screen resumes, where EvernoteSession.completeAuthentication runs.
 */
package com.evernote.client.oauth.android;

import android.app.Activity;
import android.os.Bundle;

public class ApprovingAuthActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}

package net.calretor.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calretor.bridge.activities.PostActivity;
import net.calretor.bridge.activities.SettingActivity;
import net.calretor.bridge.entities.PostEntity;
import net.calretor.bridge.models.PostModel;
import net.calretor.bridge.models.request.EvernoteRequest;
import net.calretor.bridge.models.request.TwitterRequest;
import net.calretor.bridge.util.PreferenceHelper;
import net.calretor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/**
 * The user's part around the five services: the compose screen, the sign-in rows of Settings, a
 * browser that approves a sign-in page, and a picture to attach.
 */
abstract class ServiceUser {

	Application mApp;
	PostActivity mPost;

	@Before
	public void launch() throws Exception {
		StubServer.start();
		StubServer.clear();
		mApp = RuntimeEnvironment.getApplication();
		signOutForGood();
		// The stamp bar shows the album stamp, which attaches a picture.
		PreferenceHelper.saveString(mApp, PreferenceHelper.KEY_STAMP_LIST, PostModel.STAMP_ALBUM + ":true");
		mPost = Robolectric.buildActivity(PostActivity.class).setup().get();
	}

	/**
	 * The Twitter token and the Evernote stand-in's login live in static fields, which outlive a
	 * test's preferences.
	 */
	@After
	public void signOutForGood() {
		new TwitterRequest(mApp, null).restoreAuth(mApp);
		new EvernoteRequest(mApp, null).restoreAuth(mApp);
	}

	SettingActivity openSettings() throws Exception {
		return (SettingActivity) ListsHand.open(mPost, R.id.btnSetting);
	}

	void closeSettings(SettingActivity settings) throws Exception {
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Start.finish(mPost, settings);
	}

	/**
	 * Taps a sign-in row; a sign-in page that opens is answered in the browser with the button.
	 */
	void tapSignIn(SettingActivity settings, int row, String button) throws Exception {
		settings.findViewById(row).performClick();
		Activity page = Start.runHost(settings);
		if (page != null) {
			WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
			String callback = approve(Shadows.shadowOf(web).getLastLoadedUrl(), button);
			Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback);
			Start.finish(settings, page);
		}
	}

	void signIn(int row) throws Exception {
		SettingActivity settings = openSettings();
		tapSignIn(settings, row, "approve");
		closeSettings(settings);
	}

	/**
	 * The browser: loads the sign-in page, submits its form with the button (approve or deny) and
	 * returns the address the service sends the browser back to.
	 */
	static String approve(String authUrl, String button) throws Exception {
		String page;
		try (InputStream in = new URL(authUrl).openStream()) {
			page = new String(in.readAllBytes(), "UTF-8");
		}
		Matcher form = Pattern.compile("<form[^>]*action=\"([^\"]*)\"").matcher(page);
		form.find();
		StringBuilder query = new StringBuilder(button + "=1");
		Matcher input = Pattern.compile("<input[^>]*name=\"([^\"]*)\"[^>]*value=\"([^\"]*)\"").matcher(page);
		while (input.find()) {
			query.append('&').append(input.group(1)).append('=').append(URLEncoder.encode(input.group(2), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(new URL(authUrl), form.group(1) + "?" + query)
				.openConnection();
		connection.setInstanceFollowRedirects(false);
		return connection.getHeaderField("Location");
	}

	/**
	 * Writes a message with a title and one picture (a PNG in the app's files, picked through the
	 * album stamp) and sends it with the service's switch on.
	 */
	void send(int serviceSwitch, String title, String message) throws Exception {
		ListsHand.attachPicture(mPost);

		CheckBox service = (CheckBox) mPost.findViewById(serviceSwitch);
		assertTrue(service.isShown() && service.isChecked());
		ListsHand.send(mPost, title, message);
	}

	PostEntity lastHistory() {
		return new PostModel(mApp).selectLastHistory();
	}
}

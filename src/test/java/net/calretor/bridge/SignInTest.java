/*
 * Runs each service's sign-in row through the same round trip on a settings screen from
 * ServiceUser's openSettings. The label starts as the login hint, tapSignIn with "approve" turns
 * it into the logined date text, and a second tap signs out and restores the hint. The Mixi denial
 * test covers the refused case, where the row can start the sign-in page again.
 */
package net.calretor.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.calretor.bridge.activities.SettingActivity;

import static net.calretor.bridge.ListsHand.text;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Settings: each service's sign-in row signs in (the row then shows the date) and, tapped again,
 * signs out (the date is gone).
 */
@RunWith(HostRunner.class)
public class SignInTest extends ServiceUser {

	@Test
	public void twitterThroughItsAuthorizePage() throws Exception {
		signInAndOut(R.id.llTwetterLogin, R.id.tvTwetterLoginValue);
	}

	@Test
	public void facebookThroughTheLoginDialog() throws Exception {
		signInAndOut(R.id.llFacebookLogin, R.id.tvFacebookLoginValue);
	}

	@Test
	public void evernoteCompletesOnResume() throws Exception {
		signInAndOut(R.id.llEvernoteLogin, R.id.tvEvernoteLoginValue);
	}

	@Test
	public void onenoteThroughLive() throws Exception {
		signInAndOut(R.id.llOnenoteLogin, R.id.tvOnenoteLoginValue);
	}

	@Test
	public void mixiThroughItsAuthorizePage() throws Exception {
		signInAndOut(R.id.llMixiLogin, R.id.tvMixiLoginValue);
	}

	@Test
	public void mixiDeniedStaysSignedOut() throws Exception {
		SettingActivity settings = openSettings();
		tapSignIn(settings, R.id.llMixiLogin, "deny");
		// Tapped again, the row opens the sign-in page anew.
		settings.findViewById(R.id.llMixiLogin).performClick();
		assertTrue(Start.runHost(settings) != null);
	}

	private void signInAndOut(int row, int label) throws Exception {
		SettingActivity settings = openSettings();
		assertEquals(settings.getString(R.string.action_login_hint), text(settings, label));
		tapSignIn(settings, row, "approve");
		// Formatting logined_date with an empty date gives the fixed text around the date; the
		// label must start with it and be longer, so some date was filled in.
		String signedIn = settings.getString(R.string.logined_date, "");
		assertTrue(text(settings, label), text(settings, label).startsWith(signedIn));
		assertTrue(text(settings, label).length() > signedIn.length());

		settings.findViewById(row).performClick();
		Start.runHost(settings);
		assertEquals(settings.getString(R.string.action_login_hint), text(settings, label));
	}
}

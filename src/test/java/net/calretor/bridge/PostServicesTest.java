/*
 * Signs in to each service through the Settings rows, sends from the compose screen set up by
 * ServiceUser, then checks what StubServer or the Facebook GraphStore received and the history row
 * PostModel kept. A row status of 0 marks a sent post and -1 a failed one, with the service's name
 * in the error column. A refusal is staged by expiring the token that a service session saved in
 * its own preferences, so refuse must come after signIn.
 */
package net.calretor.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.type.Note;
import com.facebook_old.android.GraphStore;

import java.io.File;
import java.util.List;
import java.util.Map;

import net.calretor.bridge.activities.PostActivity;
import net.calretor.bridge.entities.PostEntity;
import net.calretor.bridge.util.PreferenceHelper;
import net.calretor.stubserver.StubServer;

import static net.calretor.bridge.ListsHand.text;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * Posting "hello" with a title and one picture to each service: the item lands at the service
 * and the history row is kept; a refused post marks its row failed.
 */
@RunWith(HostRunner.class)
public class PostServicesTest extends ServiceUser {

	@Test
	public void twitter() throws Exception {
		signIn(R.id.llTwetterLogin);
		send(R.id.cbTwitter, "to twitter", "hello");
		assertLanded(StubServer.TWITTER, "to twitter");
	}

	/**
	 * Facebook posts are read from GraphStore rather than StubServer; a positive sourceBytes shows
	 * the picture went up with the text.
	 */
	@Test
	public void facebook() throws Exception {
		signIn(R.id.llFacebookLogin);
		send(R.id.cbFacebook, "to facebook", "hello");
		List<Map<String, String>> posts = GraphStore.posts();
		Map<String, String> post = posts.get(posts.size() - 1);
		assertEquals("hello", post.get("message"));
		assertTrue(Integer.parseInt(post.get("sourceBytes")) > 0);
		assertSent("to facebook");
	}

	@Test
	public void evernote() throws Exception {
		signIn(R.id.llEvernoteLogin);
		send(R.id.cbEvernote, "to evernote", "hello");
		String token = mApp.getSharedPreferences("EvernoteRequest", 0).getString("access_token", "");
		NoteFilter filter = new NoteFilter();
		filter.setWords("intitle:\"to evernote\"");
		NoteStore.Client store = new NoteStore.Client();
		Note note = store.findNotes(token, filter, 0, 10).getNotes().get(0);
		note = store.getNote(token, note.getGuid(), true, false, false, false);
		assertTrue(note.getContent(), note.getContent().contains("hello"));
		assertEquals(1, note.getResources().size());
		assertSent("to evernote");
	}

	@Test
	public void onenote() throws Exception {
		signIn(R.id.llOnenoteLogin);
		// The ampersand in the title should reach the OneNote page escaped as &amp;.
		send(R.id.cbOnenote, "to onenote & co", "hello");
		assertLanded(StubServer.ONENOTE, "to onenote & co");
		assertEquals("to onenote &amp; co", StubServer.received(StubServer.ONENOTE).get(0).get("title"));
	}

	/**
	 * With key_onenote_empty_title "4" and no title, the page title should come from the text
	 * itself, milk. The unchecked checkbox image turns the line into a to-do paragraph without the
	 * #c++ tag.
	 */
	@Test
	public void onenoteToDoWithATagAndItsTextAsTitle() throws Exception {
		signIn(R.id.llOnenoteLogin);
		PreferenceHelper.saveString(mApp, "key_onenote_empty_title", "4");
		send(R.id.cbOnenote, "", "<img src=\"btn_checkbox_off\"  />milk #c++");
		Map<String, String> page = StubServer.received(StubServer.ONENOTE).get(0);
		assertEquals("milk", page.get("title"));
		assertTrue(page.get("text"), page.get("text").endsWith("</div><p data-tag=\"to-do\" >milk</p>"));
	}

	@Test
	public void mixi() throws Exception {
		signIn(R.id.llMixiLogin);
		send(R.id.cbMixi, "to mixi", "hello");
		assertLanded(StubServer.MIXI, "to mixi");
		// The mixi stub records a secure flag for the request, expected as the string "true".
		assertEquals("true", StubServer.received(StubServer.MIXI).get(0).get("secure"));
	}

	/**
	 * ServiceUser.send would write a fresh picture, so ListsHand.send is called directly after the
	 * file is deleted. With the attached picture gone, the row should end with status -1.
	 */
	@Test
	public void facebookPictureGoneMarksItsRowFailed() throws Exception {
		signIn(R.id.llFacebookLogin);
		ListsHand.attachPicture(mPost);
		new File(mPost.getFilesDir(), "picture.png").delete();
		ListsHand.send(mPost, "gone", "hello");
		assertEquals(-1, lastHistory().getStatus());
	}

	/**
	 * The switches are set by hand, and a host run lets those changes settle before typing. The
	 * click alone should start two sends, so App.mSendCnt reads 2, and the second host run
	 * delivers their results. OneNote should get &nbsp; for each space and a <br /> after each
	 * line, while the Evernote note keeps the second line.
	 */
	@Test
	public void twoLinesToTwoServicesAtOnce() throws Exception {
		signIn(R.id.llEvernoteLogin);
		signIn(R.id.llOnenoteLogin);
		((CheckBox) mPost.findViewById(R.id.cbEvernote)).setChecked(true);
		((CheckBox) mPost.findViewById(R.id.cbOnenote)).setChecked(true);
		Start.runHost(mPost);
		((EditText) mPost.findViewById(R.id.etTitle)).setText("Plan");
		((EditText) mPost.findViewById(R.id.etMessage)).setText("first line\nsecond line");
		mPost.findViewById(R.id.btnSend).performClick();
		assertEquals(2, App.mSendCnt);
		Start.runHost(mPost);
		assertEquals(0, lastHistory().getStatus());
		assertEquals("first line\nsecond line", lastHistory().getMessage());
		assertEquals("first&nbsp;line<br />second&nbsp;line<br />", StubServer.received(StubServer.ONENOTE).get(0).get("text"));
		String token = mApp.getSharedPreferences("EvernoteRequest", 0).getString("access_token", "");
		NoteStore.Client store = new NoteStore.Client();
		Note note = store.findNotes(token, new NoteFilter(), 0, 10).getNotes().get(0);
		assertTrue(store.getNote(token, note.getGuid(), true, false, false, false).getContent().contains("second"));
	}

	/**
	 * The refused post never reaches the stub, but its row keeps the title, status -1, the service
	 * name and the server's message in COL_ERROR_SYS.
	 */
	@Test
	public void refusedPostMarksItsRowFailed() throws Exception {
		signIn(R.id.llTwetterLogin);
		refuse(StubServer.TWITTER, "TwitterRequest");
		send(R.id.cbTwitter, "refused", "hello");
		assertTrue(StubServer.received(StubServer.TWITTER).isEmpty());
		PostEntity row = lastHistory();
		assertEquals("refused", row.getTitle());
		assertEquals(-1, row.getStatus());
		assertEquals("Twitter", row.getError());
		assertTrue(row.getValue(PostEntity.COL_ERROR_SYS), row.getValue(PostEntity.COL_ERROR_SYS).contains("Invalid or expired token"));
	}

	@Test
	public void refusedOnenotePostIsNamed() throws Exception {
		signIn(R.id.llOnenoteLogin);
		refuse(StubServer.ONENOTE, "OnenoteRequest");
		send(R.id.cbOnenote, "refused", "hello");
		assertEquals("OneNote", lastHistory().getError());
		// The failure should also post a notification whose title names OneNote.
		assertEquals("Posting to OneNote failed", notices().get(0).extras.getString(Notification.EXTRA_TITLE));
	}

	/**
	 * Send-quit is off so the screen stays open for the second send. The first send fails on
	 * Twitter alone and the second on OneNote alone. Its token is expired only after switching
	 * OneNote on has issued a new one. Each notification's saved content intent, built into a new
	 * screen, should show the title of the post that failed at that service.
	 */
	@Test
	public void eachErrorNoticeReopensItsOwnPost() throws Exception {
		PreferenceHelper.saveString(mApp, PreferenceHelper.KEY_COMMON_SEND_QUIT, "0");
		signIn(R.id.llTwetterLogin);
		signIn(R.id.llOnenoteLogin);
		CheckBox twitter = (CheckBox) mPost.findViewById(R.id.cbTwitter);
		CheckBox onenote = (CheckBox) mPost.findViewById(R.id.cbOnenote);
		onenote.setChecked(false);
		refuse(StubServer.TWITTER, "TwitterRequest");
		send(R.id.cbTwitter, "Lock gates", "hello");
		twitter.setChecked(false);
		// Switching a service on signs in again, with a new token.
		onenote.setChecked(true);
		refuse(StubServer.ONENOTE, "OnenoteRequest");
		send(R.id.cbOnenote, "Dredging plan", "hello");
		List<Notification> notices = notices();
		assertEquals(2, notices.size());
		for (Notification notice : notices) {
			Intent intent = Shadows.shadowOf(notice.contentIntent).getSavedIntent();
			PostActivity reopened = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
			assertEquals(notice.extras.getString(Notification.EXTRA_TITLE).contains("Twitter") ? "Lock gates" : "Dredging plan",
					text(reopened, R.id.etTitle));
		}
	}

	@Test
	public void mixiLongTextGoesOutInParts() throws Exception {
		signIn(R.id.llMixiLogin);
		// "hello " plus 200 digits makes 206 characters. They should arrive as two items whose
		// texts join back to the original, and the row still counts as sent.
		String text = "hello " + "0123456789".repeat(20);
		send(R.id.cbMixi, "in parts", text);
		List<Map<String, String>> received = StubServer.received(StubServer.MIXI);
		assertEquals(2, received.size());
		assertEquals(text, received.get(0).get("text") + received.get(1).get("text"));
		assertEquals(0, lastHistory().getStatus());
	}

	@Test
	public void mixiExpiredTokenIsRefreshedAndThePostRetried() throws Exception {
		signIn(R.id.llMixiLogin);
		String token = mApp.getSharedPreferences("MixiRequest", 0).getString("access_token", "");
		// Expires the freshly signed-in token before sending. The post should still land once,
		// under a token different from the expired one.
		StubServer.expire(StubServer.MIXI, token);
		send(R.id.cbMixi, "to mixi", "hello");
		assertLanded(StubServer.MIXI, "to mixi");
		assertTrue(!token.equals(StubServer.received(StubServer.MIXI).get(0).get("token")));
	}

	/**
	 * The service kept one item with the text and the picture; the history row is the sent post.
	 */
	private void assertLanded(String service, String title) {
		// Exactly one item should have arrived, containing hello and carrying an images count of
		// "1".
		List<Map<String, String>> received = StubServer.received(service);
		assertEquals(1, received.size());
		assertTrue(received.get(0).get("text"), received.get(0).get("text").contains("hello"));
		assertEquals("1", received.get(0).get("images"));
		assertSent(title);
	}

	/** The service refuses the session's token from now on. */
	private void refuse(String service, String session) {
		// Each session keeps its access token in preferences named after it, such as
		// "TwitterRequest".
		StubServer.expire(service, mApp.getSharedPreferences(session, 0).getString("access_token", ""));
	}

	private List<Notification> notices() {
		// Reads every notification posted so far through the NotificationManager shadow.
		return Shadows.shadowOf(mApp.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	private void assertSent(String title) {
		// The latest history row should hold the title, the message hello and status 0.
		PostEntity row = lastHistory();
		assertEquals(title, row.getTitle());
		assertEquals("hello", row.getMessage());
		assertEquals(0, row.getStatus());
		// Every result has reached the screen, which then closes.
		assertTrue(mPost.isFinishing());
	}
}

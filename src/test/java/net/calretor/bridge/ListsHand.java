package net.calretor.bridge;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.client.oauth.android.EvernoteSession;

import java.io.File;
import java.io.FileOutputStream;

import net.calretor.bridge.activities.PostActivity;
import net.calretor.bridge.models.PostModel;
import net.calretor.bridge.util.PreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The user's hand on the history, tag and template screens, which open from the compose screen:
 * taps on buttons, list rows and dialogs, and what the screens then show.
 */
class ListsHand {

	/** The compose screen, left open after a send. */
	static PostActivity compose() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		PreferenceHelper.saveString(RuntimeEnvironment.getApplication(), PreferenceHelper.KEY_COMMON_SEND_QUIT, "0");
		return Robolectric.buildActivity(PostActivity.class).setup().get();
	}

	/** Taps a button of the caller and returns the screen it opens for a result. */
	static Activity open(Activity caller, int buttonId) throws Exception {
		click(caller.findViewById(buttonId));
		return Start.runHost(caller);
	}

	/** Signs in to Evernote through the Settings row, as a user who approves. */
	static void signInEvernote(PostActivity post) throws Exception {
		signOutEvernote();
		Activity setting = open(post, R.id.btnSetting);
		click(setting.findViewById(R.id.llEvernoteLogin));
		Start.runHost(setting);
		setting.finish();
		Start.finish(post, setting);
	}

	/** The stand-in's session outlives a test's application: each test starts and ends signed out. */
	static void signOutEvernote() {
		new EvernoteSession(null, null).logOut();
	}

	/** Picks a 16x16 PNG from the album through the album stamp. */
	static void attachPicture(PostActivity post) throws Exception {
		File file = new File(post.getFilesDir(), "picture.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		click(post.findViewById(R.id.llStamps).findViewWithTag(PostModel.STAMP_ALBUM));
		Intent album = Shadows.shadowOf(post).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		Shadows.shadowOf(post).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** Types a post and sends it to the switched-on services. */
	static void send(PostActivity post, String title, String message) throws Exception {
		// posts a millisecond apart keep their order
		Thread.sleep(2);
		type(post, R.id.etTitle, title);
		type(post, R.id.etMessage, message);
		click(post.findViewById(R.id.btnSend));
		Start.runHost(post);
	}

	static void idle() {
		Start.idle();
	}

	static void click(View view) {
		view.performClick();
		idle();
	}

	/** Picks an entry of the list dialog shown last. */
	static void item(int which) {
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		idle();
	}

	/** OK on the dialog shown last. */
	static void ok() {
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
	}

	/** The row view the list shows at position. */
	static View row(ListView list, int position) {
		Shadows.shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	static void tap(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
		idle();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The rows' texts of one view id, top to bottom. */
	static String rows(ListView list, int id) {
		Shadows.shadowOf(list).populateItems();
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.append(i == 0 ? "" : ",").append(text(list.getChildAt(i), id));
		}
		return texts.toString();
	}

	/** The text of the toast shown last, plain or in the app's own toast layout. */
	static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		View body = toast.getView() == null ? null : toast.getView().findViewById(R.id.toast_body);
		return body != null ? ((TextView) body).getText().toString() : ShadowToast.getTextOfLatestToast();
	}
}

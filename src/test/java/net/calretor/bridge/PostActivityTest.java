/*
 * Drives the compose screen under Robolectric and checks what each user action leaves behind:
 * toasts, the message field's text and cursor, started activities, preferences, and history rows
 * read back through PostModel. Each test that depends on a preference or template stores it before
 * building the screen, so the new screen reads it at startup. start() goes through
 * ListsHand.compose, which runs AsyncTasks inline and keeps the screen open after a send. Stamps
 * are found by their tag in the stamp bar, so tests that need particular stamps list them in
 * KEY_STAMP_LIST first.
 */
package net.calretor.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.SeekBar;


import net.calretor.bridge.activities.FormViewActivity;
import net.calretor.bridge.activities.PostActivity;
import net.calretor.bridge.activities.SettingActivity;
import net.calretor.bridge.activities.TagEditActivity;
import net.calretor.bridge.entities.PostEntity;
import net.calretor.bridge.entities.TemplatesEntity;
import net.calretor.bridge.models.PostModel;
import net.calretor.bridge.util.Const;
import net.calretor.bridge.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
public class PostActivityTest {

	/**
	 * Writes into the shared application's preferences; tests call it before start() so the screen
	 * built next sees the value.
	 */
	static void pref(String key, String value) {
		PreferenceHelper.saveString(RuntimeEnvironment.getApplication(), key, value);
	}

	/**
	 * Every call builds a fresh activity; the floating stamp bar test relies on this to check the
	 * stored position on a new screen.
	 */
	static PostActivity start() {
		return ListsHand.compose();
	}

	static EditText text(Activity activity, int id) {
		return (EditText) activity.findViewById(id);
	}

	/**
	 * The click runs without idling. The empty form should show the input error toast, start no
	 * service and leave the history empty, so selectLastHistory returns null.
	 */
	@Test
	public void sendWithNothingShowsErrorAndSendsNothing() throws Exception {
		PostActivity post = start();
		post.findViewById(R.id.btnSend).performClick();
		assertEquals(post.getString(R.string.err_input_message), ShadowToast.getTextOfLatestToast());
		assertNull(Shadows.shadowOf(post.getApplication()).getNextStartedService());
		assertNull(new PostModel(post).selectLastHistory());
	}

	/**
	 * Covers three ways in. A shortcut carrying a template id fills the message from that
	 * template. A form shortcut hands off at once to FormViewActivity. The history-load action
	 * with a send date reopens the failed post stored under that date.
	 */
	@Test
	public void shortcutsAndErrorNoticeOpenTheScreenFilled() throws Exception {
		PostModel model = new PostModel(RuntimeEnvironment.getApplication());
		TemplatesEntity template = new TemplatesEntity();
		template.setName("daily");
		template.setTitle("Daily");
		template.setMessage("done today");
		template.setDefault(0);
		model.addTemplate(template);
		// The shortcut carries the id as stored, so it is read back through selectTemplate rather
		// than taken from the entity passed in.
		String id = ((TemplatesEntity) model.selectTemplate().get(0)).getId();
		Intent shortcut = new Intent(Intent.ACTION_VIEW).putExtra("intent_key_entity_id", id);
		// This screen is built directly instead of through start(), so the send-quit setting is
		// written here by hand.
		pref(PreferenceHelper.KEY_COMMON_SEND_QUIT, "0");
		PostActivity post = Robolectric.buildActivity(PostActivity.class, shortcut).setup().get();
		assertEquals("done today", text(post, R.id.etMessage).getText().toString());

		// Uses the same id key as the template shortcut, but with an int, and the shortcut type
		// extra selects the form path.
		Intent form = new Intent(Intent.ACTION_VIEW).putExtra("intent_key_entity_id", 1)
				.putExtra("intent_key_shortcut_type", "FormListActivity");
		post = Robolectric.buildActivity(PostActivity.class, form).setup().get();
		assertTrue(Start.runHost(post) instanceof FormViewActivity);

		// The post is saved with status 0, then updateHistoryError marks its row with a Twitter
		// error. The notice intent finds that row through the same getSended() date.
		PostEntity failed = model.getEntity();
		failed.setMessage("lost post");
		model.save(failed, 0);
		model.updateHistoryError("Twitter", failed.getSended(), "refused");
		Intent notice = new Intent("intent_action_load_history").putExtra("intent_key_send_request_date", failed.getSended());
		post = Robolectric.buildActivity(PostActivity.class, notice).setup().get();
		assertEquals("lost post", text(post, R.id.etMessage).getText().toString());
	}

	@Test
	public void aPictureGoneFromTheAlbumStillSavesTheDraft() throws Exception {
		// The media provider answers every query with this empty cursor, like an album whose
		// picture has been deleted.
		MatrixCursor gone = new MatrixCursor(new String[] {"_data", "mime_type", "_display_name"});
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return gone; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		pref(PreferenceHelper.KEY_STAMP_LIST, "10:true,14:true");
		PostActivity post = start();
		stamp(post, PostModel.STAMP_ALBUM).performClick();
		// Delivers the GET_CONTENT result by hand, pointing at a media id that the stub provider
		// has no row for.
		Shadows.shadowOf(post).receiveResult(Shadows.shadowOf(post).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// Even with the picture lookup finding nothing, saving should close the cursor and store
		// the draft with status 2, the same status the save stamp gives in eachStampActs.
		stamp(post, PostModel.STAMP_SAVE).performClick();
		assertTrue(gone.isClosed());
		assertEquals(2, new PostModel(post).selectLastHistory().getStatus());
	}

	/**
	 * Each stamp is a view in llStamps tagged with its stamp id; findViewWithTag compares with
	 * equals, so the int is boxed to Integer.
	 */
	static View stamp(PostActivity post, int stampId) {
		return ((View) post.findViewById(R.id.llStamps)).findViewWithTag(stampId);
	}

	/**
	 * Clicks every stamp in turn on one screen, so the order matters. Each text stamp starts from
	 * an emptied field, and CLEAR must run before POST so the post has nothing to send. The date
	 * and time formats are quoted literals, so the stamps insert the fixed words day and hour, and
	 * the date-time stamp joins them with a space.
	 */
	@Test
	public void eachStampActs() throws Exception {
		// Runs AsyncTasks inline, as start() does, so the notebook and tag results are ready right
		// after the click.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		pref(PreferenceHelper.KEY_STAMP_LIST, "1:true,2:true,3:true,4:true,5:true,6:true,7:true,8:true,9:true,10:true,11:true,12:true,13:true,14:true");
		pref(PreferenceHelper.KEY_COMMON_DATE_FORMAT, "'day'");
		pref(PreferenceHelper.KEY_COMMON_TIME_FORMAT, "'hour'");
		PostActivity post = start();
		EditText message = text(post, R.id.etMessage);
		// Two setText calls give undo two states: undo returns to "one" and redo brings back "one
		// two".
		message.setText("one");
		message.setText("one two");
		stamp(post, PostModel.STAMP_UNDO).performClick();
		assertEquals("one", message.getText().toString());
		stamp(post, PostModel.STAMP_REDO).performClick();
		assertEquals("one two", message.getText().toString());
		message.setText("");
		stamp(post, PostModel.STAMP_CHECKBOX).performClick();
		assertEquals(new PostModel(post).getEverCheckBoxStatusTag(), message.getText().toString());
		message.setText("");
		stamp(post, PostModel.STAMP_DATE).performClick();
		assertEquals("day", message.getText().toString());
		message.setText("");
		stamp(post, PostModel.STAMP_TIME).performClick();
		assertEquals("hour", message.getText().toString());
		message.setText("");
		stamp(post, PostModel.STAMP_DATETIME).performClick();
		assertEquals("day hour", message.getText().toString());
		stamp(post, PostModel.STAMP_FONTSIZE).performClick();
		assertEquals(View.VISIBLE, post.findViewById(R.id.llFontSize).getVisibility());
		stamp(post, PostModel.STAMP_SAVE).performClick();
		assertEquals(2, new PostModel(post).selectLastHistory().getStatus());
		stamp(post, PostModel.STAMP_CLEAR).performClick();
		assertEquals("", message.getText().toString());
		stamp(post, PostModel.STAMP_POST).performClick();
		assertEquals(post.getString(R.string.err_input_message), ShadowToast.getTextOfLatestToast());
		ListsHand.signOutEvernote();
		stamp(post, PostModel.STAMP_NOTEBOOK).performClick();
		Start.runHost(post);
		assertEquals("not find notebooks.", ShadowToast.getTextOfLatestToast());
		// TAG opens TagEditActivity for a result; ALBUM and CAMERA only start intents, which are
		// checked by their action.
		stamp(post, PostModel.STAMP_TAG).performClick();
		assertTrue(Start.runHost(post) instanceof TagEditActivity);
		stamp(post, PostModel.STAMP_ALBUM).performClick();
		assertEquals(Intent.ACTION_GET_CONTENT, Shadows.shadowOf(post).getNextStartedActivity().getAction());
		stamp(post, PostModel.STAMP_CAMERA).performClick();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, Shadows.shadowOf(post).getNextStartedActivity().getAction());
	}

	/**
	 * A right swipe across the message field should run the stamp named in
	 * KEY_SWIPE_SETTING_RIGHT, here CLEAR. The gesture goes down at x 10, moves to 150 and lifts
	 * at 300 within 40 ms, with y changing by only 4, and it should empty the field.
	 */
	@Test
	public void swipeRunsTheStampItsSettingNames() {
		pref(PreferenceHelper.KEY_SWIPE_SETTING_RIGHT, String.valueOf(PostModel.STAMP_CLEAR));
		PostActivity post = start();
		EditText message = text(post, R.id.etMessage);
		message.setText("swiped away");
		long t = SystemClock.uptimeMillis();
		message.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 50, 0));
		message.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 52, 0));
		message.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300, 54, 0));
		assertEquals("", message.getText().toString());
	}

	/**
	 * A template with default 1 fills a new screen, and its tokens are removed from the text as
	 * they act. The double space shows $focus left nothing behind, and the cursor sits at 7, right
	 * after "Called ". $ime_number switches the field to a number keyboard.
	 * $ever_notebk[nb-7@Orders] stores nb-7 as the default notebook guid and Orders as its title.
	 */
	@Test
	public void defaultTemplateTokensActAndLeaveTheText() throws Exception {
		TemplatesEntity template = new TemplatesEntity();
		template.setName("call");
		template.setTitle("Call");
		template.setMessage("Called $focus about order no. $ime_number$ever_notebk[nb-7@Orders]");
		template.setDefault(1);
		new PostModel(RuntimeEnvironment.getApplication()).addTemplate(template);
		PostActivity post = start();
		EditText message = text(post, R.id.etMessage);
		assertEquals("Called  about order no. ", message.getText().toString());
		assertEquals(7, message.getSelectionStart());
		assertEquals(InputType.TYPE_CLASS_NUMBER, message.getInputType());
		assertEquals("nb-7", PreferenceHelper.getString(post, PreferenceHelper.KEY_EVER_DEFAULT_NOTE_BOOK_GUID, ""));
		assertEquals("Orders", PreferenceHelper.getString(post, PreferenceHelper.KEY_EVER_DEFAULT_NOTE_BOOK_TITLE, ""));
	}

	/**
	 * Composing text from the keyboard is not saved yet. Once commitText fixes it, later edits
	 * update that one draft rather than add rows. After the append there is still exactly one row,
	 * holding the full text with STATUS_DRAFT.
	 */
	@Test
	public void autoSaveKeepsOneDraftOnceTheKeyboardFixesTheText() {
		PostActivity post = start();
		EditText message = text(post, R.id.etMessage);
		InputConnection keyboard = message.onCreateInputConnection(new EditorInfo());
		keyboard.setComposingText("Water the", 1);
		assertNull(new PostModel(post).selectLastHistory());
		keyboard.commitText("Water the ferns", 1);
		message.append(" today");
		assertEquals(1, new PostModel(post).selectHistory().count());
		PostEntity draft = new PostModel(post).selectLastHistory();
		assertEquals(Const.STATUS_DRAFT, draft.getStatus());
		assertEquals("Water the ferns today", draft.getMessage());
	}

	/**
	 * With the bar floating, dragging a stamp 100 px down (105 minus 5) moves the bar instead of
	 * running the stamp. The text stays, the y offset 100 is stored, and a new screen from start()
	 * opens the bar at translationY 100.
	 */
	@Test
	public void floatingStampBarIsDraggedAndKeepsItsPlace() {
		pref(PreferenceHelper.KEY_COMMON_STAMPBAR_IS_FLOAT, "1");
		pref(PreferenceHelper.KEY_STAMP_LIST, PostModel.STAMP_CLEAR + ":true");
		PostActivity post = start();
		EditText message = text(post, R.id.etMessage);
		message.setText("kept");
		View clear = stamp(post, PostModel.STAMP_CLEAR);
		long t = SystemClock.uptimeMillis();
		clear.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		clear.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 5, 105, 0));
		clear.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 5, 105, 0));
		assertEquals("kept", message.getText().toString());
		assertEquals(100, PreferenceHelper.getInt(post, PreferenceHelper.KEY_COMMON_STAMPBAR_IS_FLOAT_Y, 0));
		assertEquals(100f, start().findViewById(R.id.hsvStampBar).getTranslationY(), 0f);
		// A tap without movement still runs CLEAR. The looper is idled because a View posts its
		// click on ACTION_UP.
		clear.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_DOWN, 5, 5, 0));
		clear.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 5, 5, 0));
		ShadowLooper.idleMainLooper();
		assertEquals("", message.getText().toString());
	}

	/**
	 * Sets 27 on the Settings slider and calls onStopTrackingTouch directly, as the end of a drag
	 * would. Back on the compose screen, the message should be 27 sp, which is 27 times
	 * scaledDensity in pixels.
	 */
	@Test
	public void fontSizeFromSettingsShowsOnReturn() throws Exception {
		PostActivity post = start();
		SettingActivity settings = (SettingActivity) ListsHand.open(post, R.id.btnSetting);
		SeekBar bar = (SeekBar) settings.findViewById(R.id.llFontSize).findViewById(R.id.sbSetting);
		bar.setProgress(27);
		settings.onStopTrackingTouch(bar);
		settings.finish();
		Start.finish(post, settings);
		assertEquals(27 * post.getResources().getDisplayMetrics().scaledDensity,
				text(post, R.id.etMessage).getTextSize(), 0.01f);
	}

	/**
	 * Two undos walk from "one two" through "one" to empty. Between the two redos the cursor is
	 * moved to 3, yet it ends at 7, the end of "one two". After an undo, a fresh setText becomes
	 * the latest state, and the redo that follows leaves "one three" unchanged.
	 */
	@Test
	public void undoWalksBackToEmptyAndRedoKeepsTheCursor() {
		PostActivity post = start();
		EditText message = text(post, R.id.etMessage);
		message.setText("one");
		message.setSelection(3);
		message.append(" two");
		stamp(post, PostModel.STAMP_UNDO).performClick();
		stamp(post, PostModel.STAMP_UNDO).performClick();
		assertEquals("", message.getText().toString());
		stamp(post, PostModel.STAMP_REDO).performClick();
		message.setSelection(3);
		stamp(post, PostModel.STAMP_REDO).performClick();
		assertEquals("one two", message.getText().toString());
		assertEquals(7, message.getSelectionStart());
		stamp(post, PostModel.STAMP_UNDO).performClick();
		message.setText("one three");
		stamp(post, PostModel.STAMP_REDO).performClick();
		assertEquals("one three", message.getText().toString());
	}

	@Test
	public void backspaceRightAfterAnAutoIndentRemovesIt() {
		pref(PreferenceHelper.KEY_AUTO_INDENT_TRIGGER, "#\n \nTODO\n");
		PostActivity post = start();
		EditText message = text(post, R.id.etMessage);
		message.setText("# Heading\nnext");
		message.setSelection(9);
		message.getText().insert(9, "\n");
		assertEquals("# Heading\n# \nnext", message.getText().toString());
		message.getText().delete(11, 12);
		assertEquals("# Heading\n\nnext", message.getText().toString());
		message.setText("TODO milk");
		message.setSelection(9);
		message.getText().insert(9, "\n");
		assertEquals("TODO milk\nTODO ", message.getText().toString());
	}
}

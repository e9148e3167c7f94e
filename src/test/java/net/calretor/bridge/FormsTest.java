/*
 * Drives the forms screens the way a user does, under Robolectric hosted by HostRunner, with
 * AsyncTask work run inline by setUp. Most tests reach the list through forms(), which opens it
 * from a fresh compose screen kept in mPost. Each screen change follows one fixed pattern: a click
 * starts an activity, next() lets Start.runHost open it, and once that screen finishes, back()
 * hands its result to the caller. saveForm writes forms straight through FormBuilder, and set
 * rewrites one pair of a control's attribute string, so some tests skip the editor entirely.
 * Assertions check both the views and the rows read back through FormBuilder or PostModel.
 */
package net.calretor.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evernote.client.oauth.android.EvernoteSession;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NoteStore;
import com.mobeta.android.dslv.DragSortListView;

import java.util.concurrent.TimeUnit;

import net.calretor.bridge.activities.PostActivity;
import net.calretor.bridge.activities.FormListActivity;
import net.calretor.bridge.entities.ControlsEntity;
import net.calretor.bridge.entities.FormsEntity;
import net.calretor.bridge.models.FormBuilder;
import net.calretor.bridge.models.PostModel;
import net.calretor.bridge.models.form.AbstractControl;
import net.calretor.bridge.models.form.Attribute;
import net.calretor.bridge.models.form.DatePickerControl;
import net.calretor.bridge.models.form.EditTextControl;
import net.calretor.bridge.models.form.NumberPickerControl;
import net.calretor.bridge.models.form.SelectItemControl;
import net.calretor.bridge.models.form.SliderControl;
import net.calretor.bridge.models.form.TextViewControl;
import net.calretor.bridge.models.form.TimePickerControl;
import net.calretor.bridge.util.PreferenceHelper;
import net.calretor.framework.app.data.entity.EntityCollection;

import static net.calretor.bridge.ListsHand.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

/**
 * Forms: list, add and edit, control attributes, fill a form and hand its text to the compose
 * screen or send it, shortcut, delete. The screens are reached as a user reaches them, from the
 * compose screen's form button; the home screen's shortcut picker opens the list itself.
 */
@RunWith(HostRunner.class)
public class FormsTest {

	/**
	 * The Robolectric application, passed to the models, the controls and the preference helpers.
	 */
	Application mApp;
	/**
	 * The compose screen that forms() opened last; tests that return text from a form hand the
	 * list's result back to it.
	 */
	PostActivity mPost;

	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
		// AsyncUtil's background step runs at once, as a fast worker thread would; its endless wait
		// animation runs as on a device, only while drawn, so it does not keep the looper busy.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * With no form saved by the test, the list's one row is expected to be the sample form, and
	 * the header counts it.
	 */
	@Test
	public void listShowsTheSampleForm() throws Exception {
		FormListActivity list = forms();
		ListView lv = list.findViewById(R.id.lvForm);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Sample form", text(row(lv, 0), R.id.tvTemplateName));
		assertEquals("1 items", text(list.getWindow().getDecorView(), R.id.tvListCount));
	}

	@Test
	public void addReorderPreviewSaveAndDeleteControls() throws Exception {
		// Without this flag a third control asks for the upgrade (see
		// aThirdControlAsksForTheUpgrade), so seven could not be added here.
		upgrade();
		FormListActivity list = forms();
		Activity edit = open(list, R.id.btnHeaderAdd);
		((EditText) edit.findViewById(R.id.etFormName)).setText("Trip");
		// One click per control kind, each appending a row, so the list holds seven.
		for (int id : new int[] {R.id.bbTextView, R.id.bbEditText, R.id.bbSpinner, R.id.bbDate, R.id.bbTime, R.id.bbNumber, R.id.bbSlider}) {
			edit.findViewById(id).performClick();
		}
		DragSortListView dslv = edit.findViewById(android.R.id.list);
		assertEquals(7, dslv.getAdapter().getCount());
		// long press the label row, pick "Delete" of control_row_dialog
		dslv.getOnItemLongClickListener().onItemLongClick(dslv, null, 0, 0);
		// After the delete, six rows remain and the slider, added last, sits at index 5.
		item(1);
		// a drag of the slider row (last) to the top ends in the list's move
		dslv.moveItem(5, 0);
		Activity preview = open(edit, R.id.bbPreview);
		ViewGroup form = preview.findViewById(R.id.llFormContainer);
		// The preview builds one view per remaining control: six.
		assertEquals(6, form.getChildCount());
		assertEquals(View.GONE, preview.findViewById(R.id.btnFooterCancel).getVisibility());
		// The preview is closed without handing a result back; the edit screen's OK still works.
		preview.finish();
		edit.findViewById(R.id.btnHeaderOk).performClick();
		back(list, edit);
		ListView lv = list.findViewById(R.id.lvForm);
		assertEquals("Trip", text(row(lv, 0), R.id.tvTemplateName));
		FormsEntity trip = (FormsEntity) lv.getAdapter().getItem(0);
		// Trace: label, edit, select, date, time, number, slider; the label is deleted and the
		// slider moved to the top, giving slider, edit, select, date, time, number, read back as
		// types 7, 1, 3, 4, 5, 6.
		int[] types = new int[6];
		int i = 0;
		for (ControlsEntity c : new FormBuilder(mApp).findControlArrayByFormId(trip.getId())) {
			types[i++] = c.getType();
		}
		assertEquals("[7, 1, 3, 4, 5, 6]", java.util.Arrays.toString(types));
		// edit it again: the rows come back in the saved order; "Delete all", a number, a new name
		row(lv, 0).findViewById(R.id.ibtnFwd).performClick();
		edit = next(list);
		assertEquals(6, ((ListView) edit.findViewById(android.R.id.list)).getAdapter().getCount());
		edit.findViewById(R.id.btnHeaderDelete).performClick();
		// Confirms "Delete all"; the empty-list view then shows.
		ok();
		assertEquals(View.VISIBLE, edit.findViewById(R.id.rlEmptyControl).getVisibility());
		edit.findViewById(R.id.bbNumber).performClick();
		((EditText) edit.findViewById(R.id.etFormName)).setText("Trip 2");
		edit.findViewById(R.id.btnHeaderOk).performClick();
		back(list, edit);
		lv = list.findViewById(R.id.lvForm);
		// Still two forms, the sample and this one: editing saves under the same id, so no new row
		// is added.
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("Trip 2", text(row(lv, 0), R.id.tvTemplateName));
		// The old six controls are replaced by the single number control, type 6.
		assertEquals(6, new FormBuilder(mApp).findControlArrayByFormId(trip.getId()).get(0).getType().intValue());
		assertEquals(1, new FormBuilder(mApp).findControlArrayByFormId(trip.getId()).size());
	}

	@Test
	public void evernoteNotebookOfAFormIsTakenWithItsText() throws Exception {
		// A sign-in on a compose screen first is what makes the notebook row visible on the edit
		// screen, as asserted below.
		signInEvernote(compose());
		FormListActivity list = forms();
		Activity edit = open(list, R.id.btnHeaderAdd);
		View notebook = edit.findViewById(R.id.llSendNotebook);
		assertEquals(View.VISIBLE, notebook.getVisibility());
		notebook.performClick();
		idle();
		// The first notebook offered in the dialog; item(0) picks it.
		String name = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0).toString();
		item(0);
		assertEquals(name, text(edit.getWindow().getDecorView(), R.id.tvSendNotebook));
		edit.findViewById(R.id.bbEditText).performClick();
		// One control is added because a form with none is refused (see
		// aFormWithoutControlsIsRefused).
		edit.findViewById(R.id.btnHeaderOk).performClick();
		back(list, edit);
		FormsEntity saved = (FormsEntity) ((ListView) list.findViewById(R.id.lvForm)).getAdapter().getItem(0);
		assertEquals(name, saved.getNotebookTitle());
		assertFalse(saved.getNotebookId().isEmpty());
		// filled from the compose screen, the form sends its text to that notebook
		tap(list.findViewById(R.id.lvForm), 0);
		Activity view = next(list);
		view.findViewById(R.id.btnFooterOk).performClick();
		back(list, view);
		back(mPost, list);
		// The form's notebook id and title become the default notebook preferences.
		assertEquals(saved.getNotebookId(), PreferenceHelper.getString(mApp, PreferenceHelper.KEY_EVER_DEFAULT_NOTE_BOOK_GUID, ""));
		assertEquals(name, PreferenceHelper.getString(mApp, PreferenceHelper.KEY_EVER_DEFAULT_NOTE_BOOK_TITLE, ""));
	}

	@Test
	public void controlAttributesChangeThroughTheirDialogs() throws Exception {
		FormListActivity list = forms();
		Activity edit = open(list, R.id.btnHeaderAdd);
		edit.findViewById(R.id.bbEditText).performClick();
		edit.findViewById(R.id.bbSpinner).performClick();
		DragSortListView dslv = edit.findViewById(android.R.id.list);
		// the select: its three items through the multi-line TextDialog
		dslv.performItemClick(null, 1, 1);
		Activity attrs = next(edit);
		attr(attrs, Attribute.ITEMS_INDEX).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.etText)).setText("Work\nHome\nTrip");
		d.findViewById(R.id.btnOk).performClick();
		attrs.findViewById(R.id.btnFooterOk).performClick();
		back(edit, attrs);
		// the edit text: size, colour, text size, hint and input type
		dslv.getOnItemLongClickListener().onItemLongClick(dslv, null, 0, 0);
		item(0);
		attrs = next(edit);
		// from "Max", manual without a drag gives the least size
		attr(attrs, Attribute.LAYOUT_WIDTH_INDEX).performClick();
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.rbManual).performClick();
		d.findViewById(R.id.btnOk).performClick();
		assertEquals("10", attr(attrs, Attribute.LAYOUT_WIDTH_INDEX).getText().toString());
		attr(attrs, Attribute.LAYOUT_WIDTH_INDEX).performClick();
		d = ShadowDialog.getLatestDialog();
		((android.widget.SeekBar) d.findViewById(R.id.sbValue)).setProgress(120);
		d.findViewById(R.id.btnOk).performClick();
		assertEquals("120", attr(attrs, Attribute.LAYOUT_WIDTH_INDEX).getText().toString());
		attr(attrs, Attribute.TEXT_COLOR_INDEX).performClick();
		// Red is checked in the preview as 0xFFFF0000.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnColorRed).performClick();
		attr(attrs, Attribute.TEXT_SIZE_INDEX).performClick();
		d = ShadowDialog.getLatestDialog();
		// One press of plus; the preview expects a text size of 17 scaled pixels.
		d.findViewById(R.id.faPlus).performClick();
		d.findViewById(R.id.btnOk).performClick();
		attr(attrs, Attribute.HINT_INDEX).performClick();
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.etText)).setText("Where to");
		d.findViewById(R.id.btnOk).performClick();
		attr(attrs, Attribute.INPUT_TYPE_INDEX).performClick();
		// The third input type, shown as "Email" and checked in the preview as the email-address
		// variation.
		item(2);
		assertEquals("Email", attr(attrs, Attribute.INPUT_TYPE_INDEX).getText().toString());
		attrs.findViewById(R.id.btnFooterOk).performClick();
		back(edit, attrs);
		// the form as it will be filled
		edit.findViewById(R.id.bbPreview).performClick();
		ViewGroup form = next(edit).findViewById(R.id.llFormContainer);
		EditText et = (EditText) form.getChildAt(0);
		assertEquals(0xFFFF0000, et.getCurrentTextColor());
		assertEquals("Where to", et.getHint().toString());
		assertEquals(120, et.getLayoutParams().width);
		assertEquals(17f * mApp.getResources().getDisplayMetrics().scaledDensity, et.getTextSize(), 0.01f);
		assertEquals(android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
				et.getInputType() & android.text.InputType.TYPE_MASK_VARIATION);
		// Child 1 is the select; clicking it opens a list dialog holding the items set above.
		form.getChildAt(1).performClick();
		idle();
		assertEquals("[Work, Home, Trip]", java.util.Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
	}

	@Test
	public void fillAFormAndTakeItsText() throws Exception {
		// Date and time formats are fixed before the form is filled; the expected message below
		// relies on them.
		PreferenceManager.getDefaultSharedPreferences(mApp).edit()
				.putString("key_common_date_format", "yyyy/MM/dd").putString("key_common_time_format", "HH:mm:ss").commit();
		// One control of each kind; saveForm gives each the caption "Caption" and the items a, b,
		// c.
		saveForm("Visit", new TextViewControl(mApp, 1, null), new EditTextControl(mApp, 1, null),
				new SelectItemControl(mApp, 1, null), new DatePickerControl(mApp, 1, null),
				new TimePickerControl(mApp, 1, null), new NumberPickerControl(mApp, 1, null),
				new SliderControl(mApp, 1, null));
		FormListActivity list = forms();
		ListView lv = list.findViewById(R.id.lvForm);
		tap(lv, 0);
		Activity view = next(list);
		ViewGroup form = view.findViewById(R.id.llFormContainer);
		((EditText) form.getChildAt(1)).setText("Hello");
		form.getChildAt(2).performClick();
		// Picks "b", the second of a, b, c.
		item(1);
		form.getChildAt(3).performClick();
		((DatePicker) popup().findViewById(R.id.datePicker)).updateDate(2024, 0, 15);
		ok();
		form.getChildAt(4).performClick();
		TimePicker tp = popup().findViewById(R.id.timePicker);
		// 9 and 5 read back as "09:05".
		tp.setCurrentHour(9);
		tp.setCurrentMinute(5);
		ok();
		form.getChildAt(5).performClick();
		View keys = popup();
		// Keys 4 then 2 give "42".
		keys.findViewById(R.id.tv4).performClick();
		keys.findViewById(R.id.tv2).performClick();
		ok();
		// the slider stays in the form
		form.getChildAt(6).findViewById(R.id.faPlus).performClick();
		// Trace of the expected text, one line per control, each ending in the JVM line separator:
		// the label's caption, the typed "Hello", the picked "b", the date, the time, 42, and the
		// slider's 1.
		String msg = "Caption\nHello\nb\n2024/01/15\n09:05\n42\n1\n".replace("\n", System.getProperty("line.separator"));
		view.findViewById(R.id.btnFooterPreview).performClick();
		idle();
		// The preview dialog wraps the same text in post_msg_preview.
		assertEquals(mApp.getString(R.string.post_msg_preview, msg),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		view.findViewById(R.id.btnFooterOk).performClick();
		back(list, view);
		back(mPost, list);
		// OK puts the form's text into the compose screen's message field.
		assertEquals(msg, text(mPost.getWindow().getDecorView(), R.id.etMessage));
		assertEquals(2, new PostModel(mApp).selectLastHistory().getStatus());
	}

	@Test
	public void aNumberBelowOneAndASliderFromItsMinimum() throws Exception {
		SliderControl slider = new SliderControl(mApp, 1, null);
		set(slider.toEntity(), "27", "5");
		saveForm("Gauge", new NumberPickerControl(mApp, 1, null), slider);
		FormListActivity list = forms();
		tap(list.findViewById(R.id.lvForm), 0);
		ViewGroup form = next(list).findViewById(R.id.llFormContainer);
		form.getChildAt(0).performClick();
		View keys = popup();
		// Dot and then 5 give "0.5", with the leading zero put in by the key pad.
		keys.findViewById(R.id.tvDot).performClick();
		keys.findViewById(R.id.tv5).performClick();
		assertEquals("0.5", text(keys, R.id.tvLabel));
		assertEquals("5", text(form.getChildAt(1), R.id.tvProgress));
	}

	@Test
	public void sendAFormAtOnce() throws Exception {
		signInEvernote(compose());
		FormListActivity list = forms();
		ListView lv = list.findViewById(R.id.lvForm);
		tap(lv, 0);
		Activity view = next(list);
		((EditText) ((ViewGroup) view.findViewById(R.id.llFormContainer)).getChildAt(1)).setText("Formsent");
		// Send goes out directly instead of returning the text to the compose screen.
		view.findViewById(R.id.btnFooterSend).performClick();
		back(list, view);
		back(mPost, list);
		// Runs the services that sending started, so the note exists before the search.
		Start.runHost(mPost);
		assertTrue(new PostModel(mApp).selectLastHistory().getMessage().startsWith("Daily report"));
		NoteFilter filter = new NoteFilter();
		filter.setWords("Formsent");
		String token = new EvernoteSession(null, null).getAuthToken();
		// Exactly one note holds the word, so the form was sent once.
		assertEquals(1, new NoteStore.Client().findNotes(token, filter, 0, 10).getNotes().size());
	}

	@Test
	public void shortcutCarriesTheFormId() {
		Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
		// With ACTION_CREATE_SHORTCUT the list is the started screen itself, not reached from the
		// compose screen.
		FormListActivity list = Robolectric.buildActivity(FormListActivity.class, intent).setup().get();
		ListView lv = list.findViewById(R.id.lvForm);
		View row = row(lv, 0);
		// In shortcut mode the rows hide their forward button.
		assertEquals(View.GONE, row.findViewById(R.id.ibtnFwd).getVisibility());
		// A tap finishes the list with the shortcut as its result.
		lv.performItemClick(row, 0, 0);
		assertTrue(list.isFinishing());
		Intent result = shadowOf(list).getResultIntent();
		Intent launch = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		FormsEntity sample = (FormsEntity) lv.getAdapter().getItem(0);
		// The default of -1 makes a missing extra fail the comparison.
		assertEquals(sample.getId().intValue(), launch.getIntExtra("intent_key_entity_id", -1));
		assertEquals("FormListActivity", launch.getStringExtra("intent_key_shortcut_type"));
		assertEquals("Sample form", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
	}

	@Test
	public void aFormWithoutControlsIsRefused() throws Exception {
		FormListActivity list = forms();
		Activity edit = open(list, R.id.btnHeaderAdd);
		// OK with no controls shows the error toast, leaves the screen open, and saves nothing:
		// only the sample form remains.
		edit.findViewById(R.id.btnHeaderOk).performClick();
		assertEquals(mApp.getString(R.string.err_add_control), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertEquals(1, new FormBuilder(mApp).selectForms().count());
	}

	@Test
	public void aThirdControlAsksForTheUpgrade() throws Exception {
		FormListActivity list = forms();
		Activity edit = open(list, R.id.btnHeaderAdd);
		// Without the upgrade flag, the third click asks for payment and the list keeps two rows.
		for (int n = 0; n < 3; n++) {
			edit.findViewById(R.id.bbEditText).performClick();
		}
		idle();
		assertEquals(mApp.getString(R.string.confirm_move_payment_for_form),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(2, ((ListView) edit.findViewById(android.R.id.list)).getAdapter().getCount());
		// Accepting leads on to the payment type dialog.
		ok();
		assertEquals(mApp.getString(R.string.payment_type_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void deleteOneFormThenSeveral() throws Exception {
		saveForm("A", new EditTextControl(mApp, 1, null));
		saveForm("B", new EditTextControl(mApp, 1, null));
		FormListActivity list = forms();
		ListView lv = list.findViewById(R.id.lvForm);
		// Two saved forms plus the sample.
		assertEquals(3, lv.getAdapter().getCount());
		longPress(lv);
		// A long press opens a menu, not a screen.
		assertEquals(null, shadowOf(list).getNextStartedActivityForResult());
		item(2);
		// The third menu entry and its confirmation delete one form.
		ok();
		lv = list.findViewById(R.id.lvForm);
		assertEquals(2, lv.getAdapter().getCount());
		// In delete mode, taps mark rows; the delete button with its confirmation removes both
		// marked forms.
		list.findViewById(R.id.btnHeaderDelete).performClick();
		// The list view is looked up again after the mode switch.
		lv = list.findViewById(R.id.lvForm);
		tap(lv, 0);
		tap(lv, 1);
		list.findViewById(R.id.btnDelete).performClick();
		ok();
		assertEquals(0, new FormBuilder(mApp).selectForms().count());
		assertEquals(View.VISIBLE, list.findViewById(R.id.rlEmpty).getVisibility());
	}

	// ---- the user's hands ----

	/** The compose screen's form button opens the form list. */
	FormListActivity forms() throws Exception {
		// The compose screen is kept so tests can hand the list's result back to it.
		mPost = compose();
		return (FormListActivity) open(mPost, R.id.btnForm);
	}

	void upgrade() {
		PreferenceHelper.saveBoolean(mApp, PreferenceHelper.KEY_UPGRADE_4_FORM, true);
	}

	/**
	 * Attribute 25 is set to 0 for the slider and 1 otherwise, 22 is the caption, and 7 the items,
	 * one per line.
	 */
	void saveForm(String name, AbstractControl... controls) {
		FormsEntity form = new FormsEntity();
		form.setName(name);
		EntityCollection list = new EntityCollection();
		for (AbstractControl c : controls) {
			ControlsEntity e = c.toEntity();
			// the popups open in a dialog, the slider stays in the form
			set(e, "25", c instanceof SliderControl ? "0" : "1");
			set(e, "22", "Caption");
			set(e, "7", "a\nb\nc");
			list.add(e);
		}
		new FormBuilder(mApp).save(form, list);
	}

	/**
	 * Splits the attribute string into pairs, replaces the pair whose key matches, and joins them
	 * again; a key not present leaves the string as it was, since nothing is added.
	 */
	static void set(ControlsEntity e, String key, String value) {
		StringBuilder attr = new StringBuilder();
		for (String pair : e.getAttr().split(Attribute.ATTR_SPLITTER)) {
			// Matching on the key plus its splitter keeps key "2" from matching "22".
			if (pair.startsWith(key + Attribute.ATTR_PARAM_SPLITTER)) {
				pair = key + Attribute.ATTR_PARAM_SPLITTER + value;
			}
			// The splitter goes only between pairs, so the rebuilt string keeps its original
			// shape.
			attr.append(attr.length() > 0 ? Attribute.ATTR_SPLITTER : "").append(pair);
		}
		e.setAttr(attr.toString());
	}

	/** A finger held on the first row past the long-press time, then lifted. */
	static void longPress(ListView lv) {
		// The touch lands at the centre of the first visible row.
		View row = lv.getChildAt(0);
		float x = row.getWidth() / 2f, y = row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the main looper by twice the long-press timeout lets the pending long-press
		// callback run before the finger lifts.
		ShadowLooper.idleMainLooper(2 * ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
		lv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// Runs whatever the long press posted, such as its dialog.
		idle();
	}

	/**
	 * Looks in the main and the options containers for the row whose name view is tagged with the
	 * key, and returns that row's value field; fails if no row matches.
	 */
	static EditText attr(Activity attrs, String key) {
		for (int c : new int[] {R.id.llAttributeContainer, R.id.llAttributeContainerOptions}) {
			ViewGroup rows = attrs.findViewById(c);
			for (int i = 0; i < rows.getChildCount(); i++) {
				if (key.equals(rows.getChildAt(i).findViewById(R.id.tvName).getTag())) {
					return rows.getChildAt(i).findViewById(R.id.etValue);
				}
			}
		}
		throw new AssertionError("no row " + key);
	}

	static View popup() {
		// The dialog is shown only once the looper has run.
		idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	/** The screen the caller started for a result, opened by the host. */
	static Activity next(Activity caller) throws Exception {
		// runHost returns null when no started screen is left open; the assertion turns that into
		// a failure.
		Activity started = Start.runHost(caller);
		assertNotNull(started);
		return started;
	}

	/** The finished screen hands its result back. */
	static void back(Activity caller, Activity started) {
		// The started screen must already be finishing; Start.finish then passes its result to the
		// caller and resumes it.
		assertTrue(started.isFinishing());
		Start.finish(caller, started);
	}
}

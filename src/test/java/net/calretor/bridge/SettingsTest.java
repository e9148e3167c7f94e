/*
 * Drives the settings screen the way a user does and checks what each row changes: its label,
 * stored preferences, the Templates table, the window flags, the notification manager or a started
 * intent. Every settings screen is reached through a fresh compose screen's settings button. Small
 * helpers read the latest alert dialog and its edit field, build a started screen from its intent,
 * and run SQL on the Templates table to count rows around export, import, backup and restore. One
 * test adds a notebook to NoteStore's static list and removes it at the end.
 */
package net.calretor.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.backup.BackupDataOutput;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.type.Notebook;
import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.calretor.bridge.activities.DateFormatEditActivity;
import net.calretor.bridge.activities.FacebookPageIdActivity;
import net.calretor.bridge.activities.HelpActivity;
import net.calretor.bridge.activities.PostActivity;
import net.calretor.bridge.activities.SettingActivity;
import net.calretor.bridge.activities.StampManageActivity;
import net.calretor.bridge.activities.UpdateActivity;
import net.calretor.bridge.activities.plant;
import net.calretor.bridge.entities.PostEntity;
import net.calretor.bridge.fragments.StampItem;
import net.calretor.bridge.models.DbAccesser;
import net.calretor.bridge.models.PostModel;
import net.calretor.bridge.models.transfer.DataTransfer;
import net.calretor.bridge.util.PreferenceHelper;

import static net.calretor.bridge.ListsHand.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBackupDataOutput;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The settings screen's jobs, each as a user does it from the screen.
 */
@RunWith(HostRunner.class)
public class SettingsTest {

	@Before
	public void setUp() {
		// AsyncUtil's work runs at once; its result still waits for the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Runs after every test, so an Evernote sign-in made by a test such as
	 * notebookOrderRowSortsTheNotebooks does not carry into the next one.
	 */
	@After
	public void signOut() {
		signOutEvernote();
	}

	/** Settings, as the compose screen's btnSetting opens it. */
	private static SettingActivity openFromStart() throws Exception {
		// Each call builds a new compose screen and taps its settings button. Calling it again
		// mid-test gives a fresh settings screen that can only show what was stored, which is how
		// the font size and backup tests check that a value persisted.
		return (SettingActivity) open(Robolectric.buildActivity(PostActivity.class).setup().get(), R.id.btnSetting);
	}

	private static AlertDialog dialog() {
		// Robolectric's record of the most recently shown AlertDialog; after an OK that opens a
		// second dialog, this returns the second one.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static EditText edit() {
		// The view set on the latest dialog, cast to EditText; text rows rely on that view being
		// the edit field itself, and any other view would throw ClassCastException here.
		return (EditText) Shadows.shadowOf(dialog()).getView();
	}

	/** The screen the activity started last, built as the system builds it. */
	private static <T extends Activity> T started(Activity activity, Class<T> cls) {
		// getNextStartedActivity also takes the intent off Robolectric's queue, so a second call
		// returns the one started after it, or null.
		Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Building from the started intent rather than a bare one lets its extras reach onCreate.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs one statement on bridge.db and counts the templates. */
	private static long templates(String sql, Object... args) {
		// A new helper per call, closed before returning, so no connection stays open between the
		// test's statement, the app's own export or backup, and a later count.
		DbAccesser helper = new DbAccesser(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getWritableDatabase();
		// A null statement only counts: templates(null) reads the row count after an import or
		// restore.
		if (sql != null) {
			db.execSQL(sql, args);
		}
		// The count is taken after the statement, so the value from an INSERT is what a later
		// restore must bring back.
		long count = DatabaseUtils.queryNumEntries(db, "Templates");
		helper.close();
		return count;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void notebookOrderRowSortsTheNotebooks() throws Exception {
		signInEvernote(compose());
		SettingActivity s = openFromStart();
		// NoteStore keeps its notebooks in a static list; reflection adds an Archive notebook
		// beside My Notebook, and the last line takes it out again because the static list
		// outlives the test.
		Field field = NoteStore.class.getDeclaredField("sNotebooks");
		field.setAccessible(true);
		Notebook archive = new Notebook();
		archive.setGuid("archive");
		archive.setName("Archive");
		((List<Notebook>) field.get(null)).add(archive);

		// Picks entry 2 of the order dialog and confirms; the row label must then equal entry 2 of
		// notebook_order_type.
		click(s.findViewById(R.id.llEverNotebookOrder));
		item(2);
		ok();
		assertEquals(s.getResources().getStringArray(R.array.notebook_order_type)[2],
				text(s, R.id.tvEverNotebookOrderValue));
		// The default-note dialog then lists the notebooks in the chosen order, with Archive after
		// My Notebook.
		click(s.findViewById(R.id.llEverDefaultNote));
		List<CharSequence> books = Arrays.asList(Shadows.shadowOf(dialog()).getItems());
		assertTrue(books.indexOf("Archive") > books.indexOf("My Notebook"));
		((List<Notebook>) field.get(null)).remove(archive);
	}

	@Test
	public void radioOkWithoutTapKeepsTheStoredChoice() throws Exception {
		SettingActivity s = openFromStart();
		// A choice confirmed in one radio dialog must not carry into the next: the empty-title
		// dialog is confirmed without a tap and its stored value stays "0".
		click(s.findViewById(R.id.llCommonFullScreen));
		item(1);
		ok();
		click(s.findViewById(R.id.llCommonEmptyTitle));
		ok();
		assertEquals("0", PreferenceHelper.getString(s, PreferenceHelper.KEY_COMMON_EMPTY_TITLE, ""));
	}

	@Test
	public void selectRowStoresThePickedValue() throws Exception {
		SettingActivity s = openFromStart();
		click(s.findViewById(R.id.llSwipeSettingTop));
		// A select row stores on the tap itself, with no OK: the label shows entry 7 of
		// swipe_settings and the preference holds the index as the string "7".
		item(7);
		assertEquals(s.getResources().getStringArray(R.array.swipe_settings)[7], text(s, R.id.tvSwipeSettingTopValue));
		assertEquals("7", PreferenceHelper.getString(s, PreferenceHelper.KEY_SWIPE_SETTING_TOP, ""));
	}

	@Test
	public void textRowsSaveWhatIsTyped() throws Exception {
		SettingActivity s = openFromStart();
		click(s.findViewById(R.id.llOnenoteSection));
		edit().setText("Work");
		ok();
		assertEquals("Work", text(s, R.id.tvOnenoteSectionValue));
		assertEquals("Work", PreferenceHelper.getString(s, PreferenceHelper.KEY_ONENOTE_DEFAULT_SECTION, ""));

		click(s.findViewById(R.id.llAutoIndentTrigger));
		// A two-line entry is shown with its lines joined by a comma, so "*" and ">" become "*,>";
		// the second, empty entry leaves that value in place rather than clearing it.
		edit().setText("*" + System.getProperty("line.separator") + ">");
		ok();
		click(s.findViewById(R.id.llAutoIndentTrigger));
		edit().setText("");
		ok();
		assertEquals("*,>", text(s, R.id.tvAutoIndentTriggerValue));
	}

	@Test
	public void serviceSwitchTurnsPostingOffAndOn() throws Exception {
		SettingActivity s = openFromStart();
		// The switch both hides the row's container and turns off the enable state PostModel reads
		// back under index 3; a second tap restores both.
		click(s.findViewById(R.id.swSnsEnableTwitter));
		assertEquals(View.GONE, s.findViewById(R.id.llSnsEnableContainerTwitter).getVisibility());
		assertFalse(new PostModel(s.getApplicationContext(), s).getEnableState(3));
		click(s.findViewById(R.id.swSnsEnableTwitter));
		assertEquals(View.VISIBLE, s.findViewById(R.id.llSnsEnableContainerTwitter).getVisibility());
		assertTrue(new PostModel(s.getApplicationContext(), s).getEnableState(3));
	}

	@Test
	public void facebookPageBoxAsksForThePageId() throws Exception {
		SettingActivity s = openFromStart();
		click(s.findViewById(R.id.cbEnableFacebookPage));
		// Ticking the box starts FacebookPageIdActivity; Start.runHost hands back that screen and
		// Start.finish delivers its result to settings, after which the label, the box and the
		// preference all reflect the typed id.
		FacebookPageIdActivity page = (FacebookPageIdActivity) Start.runHost(s);
		((EditText) page.findViewById(R.id.etFaceBookPageId)).setText("20000000001");
		click(page.findViewById(R.id.btnOk));
		Start.finish(s, page);
		assertEquals("20000000001", text(s, R.id.tvFacebookPageIDValue));
		assertTrue(((CheckBox) s.findViewById(R.id.cbEnableFacebookPage)).isChecked());
		assertTrue(PreferenceHelper.enableFacebookPage(s));
	}

	@Test
	public void imageSizeReachesTheUploadedFile() throws Exception {
		SettingActivity s = openFromStart();
		View sizes = s.findViewById(R.id.llImageSize);
		// The size bar stays hidden until the row's enable box is ticked; one tap on plus then
		// sets the size to 730.
		sizes.findViewById(R.id.cbEnable).performClick();
		assertEquals(View.VISIBLE, sizes.findViewById(R.id.sbSetting).getVisibility());
		sizes.findViewById(R.id.sbPlus).performClick();
		assertEquals("730", text(s, R.id.tvCommonImageSizeValue));

		File png = new File(s.getCacheDir(), "wide.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// A 1460 by 1000 PNG is twice the set size in width, so the file the post entity
			// prepares for upload must come out 730 wide; decoding only the bounds reads that
			// width without loading the pixels.
			Bitmap.createBitmap(1460, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		PostEntity entity = new PostEntity();
		entity.addImageInfo(s.getContentResolver(), Uri.fromFile(png));
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(entity.getFileData(s, 0).getPath(), bounds);
		assertEquals(730, bounds.outWidth);
	}

	@Test
	public void fontSizeBarSavesTheSize() throws Exception {
		SettingActivity s = openFromStart();
		View row = s.findViewById(R.id.llFontSize);
		SeekBar bar = (SeekBar) row.findViewById(R.id.sbSetting);
		// A touch down on the row is what enables its bar.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(bar.isEnabled());
		bar.setProgress(22);
		// setProgress does not fire the tracking callbacks, so the test calls onStopTrackingTouch
		// itself; the fresh screen on the next line proves the size was stored, not only shown.
		s.onStopTrackingTouch(bar);
		assertEquals("22", text(s, R.id.tvCommonFontSizeValue));
		assertEquals("22", text(openFromStart(), R.id.tvCommonFontSizeValue));
	}

	@Test
	public void fullScreenRowHidesTheStatusBar() throws Exception {
		SettingActivity s = openFromStart();
		click(s.findViewById(R.id.llCommonFullScreen));
		item(1);
		ok();
		assertEquals("On", text(s, R.id.tvCommonFullScreenValue));
		// The flag must be set on the settings screen's own window, not only stored.
		assertTrue((s.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void notificationRowShowsAndHidesTheNotice() throws Exception {
		SettingActivity s = openFromStart();
		NotificationManager manager = s.getSystemService(NotificationManager.class);
		click(s.findViewById(R.id.llCommonShowNotification));
		item(1);
		ok();
		// Entry 1 posts the notice under id 112477 with the notice_title title; entry 0 cancels
		// it, so the same lookup later returns null.
		Notification notice = Shadows.shadowOf(manager).getNotification(112477);
		assertEquals(s.getString(R.string.notice_title), notice.extras.getString(Notification.EXTRA_TITLE));
		click(s.findViewById(R.id.llCommonShowNotification));
		item(0);
		ok();
		assertNull(Shadows.shadowOf(manager).getNotification(112477));
	}

	@Test
	public void dateFormatEditorSavesATypedPatternButNoEmptyOne() throws Exception {
		SettingActivity s = openFromStart();
		String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		// Two passes: the first saves yyyy/MM/dd, whose sample shows today; the second types
		// nothing, so the sample is blank and OK keeps the earlier pattern, which is why the label
		// still shows today and the preference still holds yyyy/MM/dd.
		for (String typed : new String[] {"yyyy/MM/dd", ""}) {
			click(s.findViewById(R.id.llCommonDateFormat));
			DateFormatEditActivity editor = (DateFormatEditActivity) Start.runHost(s);
			((EditText) editor.findViewById(R.id.etDateFormat)).setText(typed);
			assertEquals(typed.isEmpty() ? "" : today, text(editor, R.id.tvDateSample));
			click(editor.findViewById(R.id.btnOk));
			Start.finish(s, editor);
			assertEquals(today, text(s, R.id.tvCommonDateFormatValue));
		}
		assertEquals("yyyy/MM/dd", PreferenceHelper.getDateFormat(s));
	}

	@Test
	public void exportThenImportRestoresASettingAndTheDatabase() throws Exception {
		SettingActivity s = openFromStart();
		click(s.findViewById(R.id.llExport));
		// The export row first asks for the storage permission under request code 1233; the test
		// grants it and delivers the answer itself, as the system would.
		assertEquals(1233, Shadows.shadowOf(s).getLastRequestedPermission().requestCode);
		Shadows.shadowOf(s.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		s.onRequestPermissionsResult(1233, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_GRANTED});
		// The preference and the template row change after the permission but before OK, so they
		// are in the export only if it is written on OK.
		PreferenceHelper.saveString(s, PreferenceHelper.KEY_EVER_ORDER_NOTEBOOK, "3");
		long saved = templates("INSERT INTO Templates (name) VALUES (?)", "kept");
		ok();
		// The export folder's path is read back from the row label.
		File folder = new File(text(s, R.id.tvExportValue));
		assertTrue(new File(folder, DataTransfer.DB_FILE + DataTransfer.EXT).isFile());
		assertTrue(new File(folder, DataTransfer.PREF_FILE + DataTransfer.EXT).isFile());

		// Both values are then changed by hand, "5" replacing "3" and every template deleted, so
		// the asserts below pass only if the import put the exported values back.
		PreferenceHelper.saveString(s, PreferenceHelper.KEY_EVER_ORDER_NOTEBOOK, "5");
		templates("DELETE FROM Templates");
		click(s.findViewById(R.id.llImport));
		item(0);
		ok();
		assertEquals(s.getString(R.string.import_success), Shadows.shadowOf(dialog()).getMessage().toString());
		assertEquals("3", PreferenceHelper.getString(s, PreferenceHelper.KEY_EVER_ORDER_NOTEBOOK, ""));
		assertEquals(saved, templates(null));
	}

	@Test
	@Config(shadows = ShadowFileBackupHelperBase.class)
	public void backupThenRestoreBringsTheDatabaseBack() throws Exception {
		SettingActivity s = openFromStart();
		// Backup stays disabled until the backup-restore row is set to On with entry 1.
		assertFalse(s.findViewById(R.id.llBackup).isEnabled());
		click(s.findViewById(R.id.llBackupRestoreEnable));
		item(1);
		assertEquals("On", text(s, R.id.tvBackupRestoreValue));
		assertTrue(s.findViewById(R.id.llBackup).isEnabled());
		click(s.findViewById(R.id.llBackup));
		ok();

		// The row is inserted after the backup confirmed above, so only the agent's own onBackup
		// call below can carry it.
		long saved = templates("INSERT INTO Templates (name) VALUES (?)", "kept");
		File state = new File(s.getCacheDir(), "state");
		state.createNewFile();
		// One empty state file serves as the new state for onBackup and again as the state given
		// to onRestore.
		ParcelFileDescriptor stateFd = ParcelFileDescriptor.open(state, ParcelFileDescriptor.MODE_READ_WRITE);
		BridgeBackupAgent agent = Robolectric.buildBackupAgent(BridgeBackupAgent.class).create().get();
		BackupDataOutput out = BackupDataOutputFactory.newInstance();
		// A null old state stands for a first backup; with ShadowFileBackupHelperBase in place,
		// each backed-up file becomes one entity in out.
		agent.onBackup(null, out, stateFd);
		templates("DELETE FROM Templates");
		BackupDataInputBuilder in = BackupDataInputBuilder.newBuilder();
		// The entities Robolectric recorded in out are replayed in order as the restore input; 1
		// is the app version passed to onRestore.
		for (BackupDataEntity entity : ((ShadowBackupDataOutput) Shadow.extract(out)).getEntities()) {
			in.addEntity(entity);
		}
		agent.onRestore(in.build(), 1, stateFd);
		stateFd.close();
		assertEquals(saved, templates(null));
		String date = PreferenceHelper.getString(s, PreferenceHelper.KEY_BACKUP_DATE, "");
		// A fresh settings screen must end its restore text with backup_date filled from the
		// stored KEY_BACKUP_DATE.
		assertTrue(text(openFromStart(), R.id.txtRestoreContent).endsWith(s.getString(R.string.backup_date, date)));
	}

	@Test
	public void stampManagerAsksForTheUpgradeFirst() throws Exception {
		SettingActivity s = openFromStart();
		click(s.findViewById(R.id.llUpgradeStampManager));
		// Without the stamp-manager upgrade, the row first asks to move to payment; OK leads to
		// the payment-type dialog, and no screen is started.
		assertEquals(s.getString(R.string.confirm_move_payment), Shadows.shadowOf(dialog()).getMessage().toString());
		ok();
		assertEquals(s.getString(R.string.payment_type_title), Shadows.shadowOf(dialog()).getTitle().toString());
		assertNull(Shadows.shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void stampManagerHidesAndReordersStamps() throws Exception {
		// The upgrade flag is stored before the screen opens, so the lock icon is already hidden
		// when the screen is built.
		PreferenceHelper.saveBoolean(RuntimeEnvironment.getApplication(),
				PreferenceHelper.KEY_UPGRADE_3_STAMP_MANAGER, true);
		SettingActivity s = openFromStart();
		assertEquals(View.GONE, s.findViewById(R.id.faLockStampManager).getVisibility());
		click(s.findViewById(R.id.llUpgradeStampManager));
		// the screen turns after the user sorts: one list, one back stack entry, the order kept
		ActivityController<StampManageActivity> controller = Robolectric.buildActivity(
				StampManageActivity.class, Shadows.shadowOf(s).getNextStartedActivity()).setup();
		DragSortListView list = (DragSortListView) controller.get().findViewById(android.R.id.list);
		// Tapping stamp 0 hides it, and moving it to position 1 puts it second; after OK,
		// loadStamp returns item 2 first, then the hidden item 1, with the third stamp still
		// shown.
		list.performItemClick(null, 0, 0);
		list.moveItem(0, 1);
		StampManageActivity manager = controller.recreate().get();
		assertEquals(1, manager.getFragmentManager().getBackStackEntryCount());
		click(manager.findViewById(R.id.btnOk));
		List<StampItem> stamps = new PostModel(s).loadStamp();
		assertEquals(2, stamps.get(0).getItemId());
		assertEquals(1, stamps.get(1).getItemId());
		assertFalse(stamps.get(1).getShow());
		assertTrue(stamps.get(2).getShow());
	}

	@Test
	public void versionHelpAndAboutRowsOpenTheirPages() throws Exception {
		SettingActivity s = openFromStart();
		click(s.findViewById(R.id.llAboutVersion));
		// started checks that the intent targets UpdateActivity and builds it; its title must read
		// title_update.
		UpdateActivity update = started(s, UpdateActivity.class);
		assertEquals(update.getString(R.string.title_update), text(update, R.id.tvTitle));
		click(s.findViewById(R.id.llHelp));
		// Each check takes the intent the last click queued, so it sees only its own row's intent.
		assertEquals("http://help.example/app", Shadows.shadowOf(s).getNextStartedActivity().getDataString());
		click(s.findViewById(R.id.llAboutCalretor));
		assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(s).getNextStartedActivity().getAction());
		click(s.findViewById(R.id.llAboutTwitter));
		// The Twitter row opens a choice dialog, and entry 1 leads to a view intent on the account
		// page.
		item(1);
		assertEquals("https://twitter.com/exampledev", Shadows.shadowOf(s).getNextStartedActivity().getDataString());
	}

	@Test
	public void helpAndPlantScreensOpen() throws Exception {
		// HelpActivity is built directly, not from settings; its online-help button must send a
		// view intent to the same help page the settings row opens.
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertEquals(help.getString(R.string.help), text(help, R.id.tvTitle));
		help.findViewById(R.id.btnOnlineHelp).performClick();
		Intent page = Shadows.shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://help.example/app", page.getDataString());
		plant plant = Robolectric.buildActivity(plant.class).setup().get();
		// The plant screen only has to build with exactly one view under its content frame.
		assertEquals(1, ((ViewGroup) plant.findViewById(android.R.id.content)).getChildCount());
	}
}

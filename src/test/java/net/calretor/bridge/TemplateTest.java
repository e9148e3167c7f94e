/*
 * Exercises templates through the compose screen's template list. setUp opens the list and saves
 * two templates, greeting then report, so until another is added report is row 0 and greeting row
 * 1. Editors open from that list and finish back into it, and using a row finishes the list into
 * the compose screen, whose title and message then hold the template with its tokens expanded.
 * Tests cover order and count, refusing an empty name, the date, free-space and focus tokens, the
 * default template, deletion, the add screen fed an entity, and the home-screen shortcut.
 */
package net.calretor.bridge;

import static net.calretor.bridge.ListsHand.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.calretor.bridge.activities.PostActivity;
import net.calretor.bridge.activities.TemplateActivity;
import net.calretor.bridge.activities.TemplateAddActivity;
import net.calretor.bridge.entities.TemplatesEntity;
import net.calretor.bridge.models.PostModel;
import net.calretor.bridge.util.PreferenceHelper;
import net.calretor.framework.view.DialogUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Templates, opened from the compose screen: listed, added, edited with the token buttons, set
 * default, used, deleted, and made a home-screen shortcut.
 */
@RunWith(HostRunner.class)
public class TemplateTest {

	PostActivity mPost;
	Activity mList;
	ListView mRows;

	/** The editor's own toast layout outlives the test's application: later tests get plain toasts. */
	@After
	public void plainToasts() {
		DialogUtil.setToastLayout(null, null);
	}

	@Before
	public void addTwo() throws Exception {
		mPost = compose();
		mList = open(mPost, R.id.btnTemplate);
		mRows = (ListView) mList.findViewById(R.id.lvTemplate);
		save(add(), "greeting", "Hello", "Good morning");
		// The pause keeps the two saves apart in time, so report is the newer one and sorts first.
		Thread.sleep(2);
		save(add(), "report", "Daily", "Done today:");
	}

	Activity add() throws Exception {
		return open(mList, R.id.btnHeaderAdd);
	}

	/** Fills the editor; the message keeps the focus, where the token buttons write. */
	static EditText fill(Activity editor, String name, String title, String message) {
		type(editor, R.id.etTemplateName, name);
		type(editor, R.id.etTitle, title);
		EditText text = (EditText) editor.findViewById(R.id.etMessage);
		text.requestFocus();
		text.setText(message);
		// The caret goes to the end, so a token button appends after the typed text.
		text.setSelection(text.length());
		return text;
	}

	void save(Activity editor, String name, String title, String message) {
		fill(editor, name, title, message);
		click(editor.findViewById(R.id.btnHeaderOk));
		// Start.finish hands the closed editor back to mList before the next step.
		Start.finish(mList, editor);
	}

	/** Taps a row, which hands the template to the compose screen. */
	void use(int position) {
		tap(mRows, position);
		// The row's template reaches mPost only when the list is finished into it.
		Start.finish(mPost, mList);
	}

	static String today(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	@Test
	public void listsTheAddedTemplatesNewestFirst() {
		assertEquals("report,greeting", rows(mRows, R.id.tvTemplateName));
		assertEquals("2 items", text(mList, R.id.tvListCount));
		assertEquals("Daily", text(row(mRows, 0), R.id.tvTitle));
	}

	@Test
	public void anEmptyNameIsRefused() throws Exception {
		Activity editor = add();
		fill(editor, "", "", "text");
		click(editor.findViewById(R.id.btnHeaderOk));
		// With no name, the editor shows the toast, stays open and saves nothing, so the count
		// stays at the two from setUp.
		assertEquals("Enter a name and a text for the template.", toast());
		assertFalse(editor.isFinishing());
		assertEquals(2, new PostModel(mPost).selectTemplateCnt());
	}

	@Test
	public void editsWithTheTokenButtons() throws Exception {
		PreferenceHelper.saveString(mPost, PreferenceHelper.KEY_COMMON_DATE_FORMAT, "yyyy/MM/dd");
		click(row(mRows, 1).findViewById(R.id.ibtnFwd));
		// Row 1's forward button opens greeting in the editor.
		Activity editor = Start.runHost(mList);
		assertEquals("Good morning", text(editor, R.id.etMessage));
		EditText text = fill(editor, "greeting", "Hello", "Good morning ");
		click(editor.findViewById(R.id.btnFormatDate));
		click(editor.findViewById(R.id.btnFormatDateFormat));
		assertEquals(View.VISIBLE, editor.findViewById(R.id.llFormatMainTagDateFormat).getVisibility());
		click(editor.findViewById(R.id.btnFormatDateFormat_y));
		click(editor.findViewById(R.id.btnFormatDateFormat_M));
		click(editor.findViewById(R.id.btnFormatDateFormatReturn));
		assertEquals(View.GONE, editor.findViewById(R.id.llFormatMainTagDateFormat).getVisibility());
		// The date button inserts $dt, and the format submenu builds $df[...] from the y and M
		// buttons until Return closes it.
		assertEquals("Good morning $dt$df[yM]", text.getText().toString());
		click(editor.findViewById(R.id.btnHeaderOk));
		Start.finish(mList, editor);

		use(1);
		// When the template is used, $dt becomes today under the stored yyyy/MM/dd, and $df[yM]
		// becomes today under pattern yM.
		assertEquals("Good morning " + today("yyyy/MM/dd") + today("yM"), text(mPost, R.id.etMessage));
	}

	@Test
	public void theFreeSpaceTokenShowsTenthsOfAUnit() throws Exception {
		// 1000 available blocks at ShadowStatFs's 4096-byte block size are 4,096,000 bytes, and
		// 4096000 / 1048576 is about 3.906, which shows as "3.9M" with one decimal.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000, 1000, 1000);
		save(add(), "space", "Space", "$fspace");
		use(0);
		assertEquals("3.9M", text(mPost, R.id.etMessage));
	}

	@Test
	public void aNewMessageStartsWithTheDefault() {
		click(row(mRows, 1).findViewById(R.id.imgDefault));
		// Two default taps in turn, greeting then report; the later one is what getDefaultTemplate
		// returns and what a new compose screen starts from.
		click(row(mRows, 0).findViewById(R.id.imgDefault));
		assertEquals("report", new PostModel(mPost).getDefaultTemplate().getName());
		Activity next = compose();
		assertEquals("Daily", text(next, R.id.etTitle));
		assertEquals("Done today:", text(next, R.id.etMessage));
	}

	@Test
	public void usesATemplateInTheMessage() {
		use(1);
		assertEquals("Hello", text(mPost, R.id.etTitle));
		assertEquals("Good morning", text(mPost, R.id.etMessage));
	}

	@Test
	public void theFocusTokenInTheTitleIsDroppedOnUse() throws Exception {
		Activity editor = add();
		fill(editor, "focus", "Note ", "text");
		EditText title = (EditText) editor.findViewById(R.id.etTitle);
		title.requestFocus();
		title.setSelection(title.length());
		click(editor.findViewById(R.id.btnFormatForcus));
		// With the title focused and the caret at its end, the focus button appends $focus there;
		// when the template is used, the token is dropped and the trailing space stays.
		assertEquals("Note $focus", title.getText().toString());
		click(editor.findViewById(R.id.btnHeaderOk));
		Start.finish(mList, editor);
		use(0);
		assertEquals("Note ", text(mPost, R.id.etTitle));
	}

	@Test
	public void theAddScreenSavesTheGivenTextAsANewTemplate() {
		TemplatesEntity given = new TemplatesEntity();
		given.setTitle("Memo");
		given.setMessage("remember");
		Activity adder = Robolectric.buildActivity(TemplateAddActivity.class,
				new Intent().putExtra("intent_key_entity", given)).setup().get();
		type(adder, R.id.etTemplateName, "memo");
		click(adder.findViewById(R.id.btnHeaderOk));
		assertEquals(3, new PostModel(mPost).selectTemplateCnt());
		assertEquals("remember", ((TemplatesEntity) new PostModel(mPost).selectTemplate().get(0)).getMessage());
	}

	@Test
	public void deletesATemplate() {
		// The long-click listener is called directly on row 0, report; menu entry 2 and OK delete
		// it.
		mRows.getOnItemLongClickListener().onItemLongClick(mRows, row(mRows, 0), 0, 0);
		item(2);
		ok();
		assertEquals("greeting", rows(mRows, R.id.tvTemplateName));
		assertEquals(1, new PostModel(mPost).selectTemplateCnt());
	}

	@Test
	public void theShortcutOpensTheComposeScreenWithTheTemplate() {
		// Opened for ACTION_CREATE_SHORTCUT, a tapped row returns a result instead of being used.
		// The shortcut name is the template name, and the inner intent carries the template id,
		// which a compose screen built from that intent uses to load greeting.
		Activity picker = Robolectric.buildActivity(TemplateActivity.class,
				new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		ListView rows = (ListView) picker.findViewById(R.id.lvTemplate);
		String id = ((TemplatesEntity) rows.getAdapter().getItem(1)).getId();
		tap(rows, 1);
		Intent result = Shadows.shadowOf(picker).getResultIntent();
		assertEquals("greeting", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(id, shortcut.getStringExtra("intent_key_entity_id"));
		Activity post = Robolectric.buildActivity(PostActivity.class, shortcut).setup().get();
		assertEquals("Hello", text(post, R.id.etTitle));
		assertEquals("Good morning", text(post, R.id.etMessage));
	}
}

package net.calretor.bridge;

import static net.calretor.bridge.ListsHand.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.calretor.bridge.activities.TemplateActivity;
import net.calretor.bridge.entities.PostEntity;
import net.calretor.bridge.entities.TemplatesEntity;
import net.calretor.bridge.models.PostModel;
import net.calretor.bridge.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Templates: listed, added, edited with the token buttons, set default, used, deleted, and made a
 * home-screen shortcut.
 */
@RunWith(HostRunner.class)
public class TemplateTest {

	Activity mList;
	ListView mRows;

	@Before
	public void addTwo() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		mList = Robolectric.buildActivity(TemplateActivity.class).setup().get();
		mRows = (ListView) mList.findViewById(R.id.lvTemplate);
		save(add(), "greeting", "Hello", "Good morning");
		Thread.sleep(2);
		save(add(), "report", "Daily", "Done today:");
	}

	Activity add() throws Exception {
		click(mList.findViewById(R.id.btnHeaderAdd));
		return Start.runHost(mList);
	}

	/** Fills the editor; the message keeps the focus, where the token buttons write. */
	static EditText fill(Activity editor, String name, String title, String message) {
		((EditText) editor.findViewById(R.id.etTemplateName)).setText(name);
		((EditText) editor.findViewById(R.id.etTitle)).setText(title);
		EditText text = (EditText) editor.findViewById(R.id.etMessage);
		text.requestFocus();
		text.setText(message);
		text.setSelection(text.length());
		return text;
	}

	void save(Activity editor, String name, String title, String message) {
		fill(editor, name, title, message);
		click(editor.findViewById(R.id.btnHeaderOk));
		Start.finish(mList, editor);
	}

	String today(String pattern) {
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
		assertEquals("Enter a name and a text for the template.", toast());
		assertTrue(!editor.isFinishing());
		assertEquals(2, new PostModel(mList).selectTemplateCnt());
	}

	@Test
	public void editsWithTheTokenButtons() throws Exception {
		click(row(mRows, 1).findViewById(R.id.ibtnFwd));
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
		assertEquals("Good morning $dt$df[yM]", text.getText().toString());
		click(editor.findViewById(R.id.btnHeaderOk));
		Start.finish(mList, editor);

		TemplatesEntity edited = (TemplatesEntity) new PostModel(mList).selectTemplate().get(1);
		assertEquals("Good morning $dt$df[yM]", edited.getMessage());
		PreferenceHelper.saveString(mList, PreferenceHelper.KEY_COMMON_DATE_FORMAT, "yyyy/MM/dd");
		assertEquals("Good morning " + today("yyyy/MM/dd") + today("yM"),
				new PostModel(mList).buildTemplate(edited).getMessage());
	}

	@Test
	public void setsTheDefault() {
		click(row(mRows, 1).findViewById(R.id.imgDefault));
		assertEquals("greeting", new PostModel(mList).getDefaultTemplate().getName());
		click(row(mRows, 0).findViewById(R.id.imgDefault));
		assertEquals("report", new PostModel(mList).getDefaultTemplate().getName());
	}

	@Test
	public void usesATemplateInTheMessage() {
		tap(mRows, 0);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(mList).getResultCode());
		TemplatesEntity used = (TemplatesEntity) Shadows.shadowOf(mList).getResultIntent().getSerializableExtra("intent_key_entity");
		PostEntity post = new PostModel(mList).buildTemplate(used);
		assertEquals("Daily", post.getTitle());
		assertEquals("Done today:", post.getMessage());
	}

	@Test
	public void theFocusTokenInTheTitleIsDroppedOnUse() throws Exception {
		Activity editor = add();
		fill(editor, "focus", "Note ", "text");
		EditText title = (EditText) editor.findViewById(R.id.etTitle);
		title.requestFocus();
		title.setSelection(title.length());
		click(editor.findViewById(R.id.btnFormatForcus));
		assertEquals("Note $focus", title.getText().toString());
		click(editor.findViewById(R.id.btnHeaderOk));
		Start.finish(mList, editor);
		tap(mRows, 0);
		TemplatesEntity used = (TemplatesEntity) Shadows.shadowOf(mList).getResultIntent().getSerializableExtra("intent_key_entity");
		assertEquals("Note ", new PostModel(mList).buildTemplate(used).getTitle());
	}

	@Test
	public void deletesATemplate() {
		mRows.getOnItemLongClickListener().onItemLongClick(mRows, row(mRows, 0), 0, 0);
		item(2);
		ok();
		assertEquals("greeting", rows(mRows, R.id.tvTemplateName));
		assertEquals(1, new PostModel(mList).selectTemplateCnt());
	}

	@Test
	public void theShortcutCarriesTheTemplateId() {
		Activity picker = Robolectric.buildActivity(TemplateActivity.class,
				new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		ListView rows = (ListView) picker.findViewById(R.id.lvTemplate);
		String id = ((TemplatesEntity) rows.getAdapter().getItem(1)).getId();
		tap(rows, 1);
		Intent result = Shadows.shadowOf(picker).getResultIntent();
		assertEquals("greeting", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(id, shortcut.getStringExtra("intent_key_entity_id"));
		assertEquals("net.calretor.bridge.activities.PostActivity", shortcut.getComponent().getClassName());
	}
}

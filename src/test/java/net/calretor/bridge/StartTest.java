/*
 * Checks what a first launch sets up: the compose screen with its title, message and Send button,
 * a database holding each named table plus one sample form, and the upgrade of an older database
 * file.
 */
package net.calretor.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import net.calretor.bridge.activities.PostActivity;
import net.calretor.bridge.entities.FormsEntity;
import net.calretor.bridge.models.DbAccesser;
import net.calretor.bridge.models.FormBuilder;
import net.calretor.framework.app.data.entity.EntityCollection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(HostRunner.class)
public class StartTest {

	@Test
	public void launcherOpensComposeScreen() {
		PostActivity activity = Robolectric.buildActivity(PostActivity.class).setup().get();
		assertNotNull(activity.findViewById(R.id.etTitle));
		assertNotNull(activity.findViewById(R.id.etMessage));
		assertEquals("Send", ((Button) activity.findViewById(R.id.btnSend)).getText().toString());
	}

	@Test
	public void databaseHoldsEveryTableAndTheSampleForm() {
		SQLiteDatabase db = new DbAccesser(RuntimeEnvironment.getApplication()).getReadableDatabase();
		for (String table : new String[] {"Posts", "Templates", "Tags", "Msgs", "forms", "controls"}) {
			// sqlite_master has one row per table, so each name must count exactly 1.
			Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] {table});
			cursor.moveToFirst();
			assertEquals(table, 1, cursor.getInt(0));
			cursor.close();
		}
		EntityCollection forms = new FormBuilder(RuntimeEnvironment.getApplication()).selectForms();
		assertEquals(1, forms.count());
		FormsEntity form = (FormsEntity) forms.get(0);
		assertEquals("Sample form", form.getName());
		// The sample form must come with at least three controls.
		assertTrue(new FormBuilder(RuntimeEnvironment.getApplication()).findControlArrayByFormId(form.getId()).size() >= 3);
	}

	@Test
	public void aVersion1DatabaseGetsTheFormTables() {
		// A file with only a Posts table and user_version 1 is written first at the app's database
		// path. Opening it through FormBuilder then goes through the upgrade rather than a fresh
		// create, and the upgrade must add the form tables and the sample form.
		java.io.File path = RuntimeEnvironment.getApplication().getDatabasePath(DbAccesser.getFileName());
		path.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		old.execSQL("CREATE TABLE Posts (auto_no INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT)");
		old.setVersion(1);
		old.close();
		FormBuilder builder = new FormBuilder(RuntimeEnvironment.getApplication());
		FormsEntity form = (FormsEntity) builder.selectForms().get(0);
		assertEquals("Sample form", form.getName());
		assertTrue(builder.findControlArrayByFormId(form.getId()).size() >= 3);
	}
}

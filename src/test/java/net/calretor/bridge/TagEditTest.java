package net.calretor.bridge;

import static net.calretor.bridge.ListsHand.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.type.Note;

import net.calretor.bridge.activities.PostActivity;
import net.calretor.bridge.activities.TagEditActivity;
import net.calretor.bridge.activities.TemplateEditActivity;
import net.calretor.bridge.models.PostModel;
import net.calretor.bridge.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Tags: typed and ticked on the tag screen, merged into the message; deleted; downloaded from
 * Evernote.
 */
@RunWith(HostRunner.class)
public class TagEditTest {

	Activity mEditor;
	EditText mMessage;

	@Before
	public void openEditor() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		mEditor = Robolectric.buildActivity(TemplateEditActivity.class).setup().get();
		mMessage = (EditText) mEditor.findViewById(R.id.etMessage);
	}

	/** Opens the tag screen from the message's tag button. */
	Activity tags(String message) throws Exception {
		mMessage.setText(message);
		mMessage.requestFocus();
		click(mEditor.findViewById(R.id.llFormatTag).findViewById(R.id.llRoot));
		return Start.runHost(mEditor);
	}

	/** Types after what the tag field holds, then OK hands the tags back. */
	void done(Activity tags, String typed) {
		((EditText) tags.findViewById(R.id.etNewItem)).append(typed);
		click(tags.findViewById(R.id.btnHeaderOk));
		Start.finish(mEditor, tags);
	}

	@Test
	public void typedAndTickedTagsComeBackIntoTheMessage() throws Exception {
		Activity tags = tags("bye #a");
		assertEquals("#a ", text(tags, R.id.etNewItem));
		done(tags, "cats");
		assertEquals("bye #a #cats ", mMessage.getText().toString());

		tags = tags("bye");
		ListView list = (ListView) tags.findViewById(R.id.lvItems);
		assertEquals("a,cats", rows(list, R.id.cbSelected));
		tap(list, 1);
		done(tags, " dogs");
		assertEquals("bye #cats #dogs ", mMessage.getText().toString());
	}

	@Test
	public void aDeletedTagIsGone() throws Exception {
		done(tags("hi"), "a b c");
		Activity tags = tags("hi");
		ListView list = (ListView) tags.findViewById(R.id.lvItems);
		click(row(list, 1).findViewById(R.id.ibtnFwd));
		item(0);
		assertEquals("a,c", rows(list, R.id.cbSelected));
		assertEquals(2, new PostModel(tags).getTagDatas().count());
	}

	@Test
	public void evernoteTagsDownloadWhenSignedInAndUpgraded() throws Exception {
		// signed in to Evernote, whose account holds a note tagged "work" and "home"
		Activity post = Robolectric.buildActivity(PostActivity.class).setup().get();
		PostModel model = new PostModel(post.getApplicationContext(), post);
		model.login(PostModel.SNS_TYPE_EVERNOTE, null);
		Start.runHost(post);
		model.authOnResume();
		Note note = new Note();
		note.setTitle("tagged");
		note.setTagNames(Arrays.asList("work", "home"));
		new NoteStore.Client().createNote("token", note);

		Activity tags = tags("hi");
		assertEquals(View.GONE, tags.findViewById(R.id.btnHeaderAdd).getVisibility());

		PreferenceHelper.saveBoolean(post, "KEY_UPGRADE_1_GET_TAG", true);
		tags = tags("hi");
		click(tags.findViewById(R.id.btnHeaderAdd));
		ok();
		assertEquals("The Evernote tags were downloaded.", toast());
		assertEquals("home,work", rows((ListView) tags.findViewById(R.id.lvItems), R.id.cbSelected));
	}
}

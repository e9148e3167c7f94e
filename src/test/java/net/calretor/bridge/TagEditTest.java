/*
 * Drives the tag screen opened from a fresh compose screen. The #tags already in the message
 * decide what the tag field starts with, ticking or unticking rows edits that field, and OK merges
 * the field back into the message as #tags. Other tests cover a long press, deletion, and the
 * Evernote download, which is offered only after sign-in and the upgrade; each test ends by
 * signing out of Evernote.
 */
package net.calretor.bridge;

import static net.calretor.bridge.ListsHand.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import net.calretor.bridge.activities.PostActivity;
import net.calretor.bridge.models.PostModel;
import net.calretor.bridge.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Tags: typed and ticked on the tag screen and merged into the message; deleted; downloaded from
 * Evernote.
 */
@RunWith(HostRunner.class)
public class TagEditTest {

	PostActivity mPost;

	@Before
	public void openCompose() {
		mPost = compose();
	}

	@After
	public void signOut() {
		signOutEvernote();
	}

	/** Opens the tag screen from the compose screen's tag button. */
	Activity tags(String message) throws Exception {
		// The message's #tags prefill the tag field, so "bye #a" opens with "#a ".
		type(mPost, R.id.etMessage, message);
		return open(mPost, R.id.btnTag);
	}

	/** Types after what the tag field holds, then OK hands the tags back. */
	void done(Activity tags, String typed) {
		((EditText) tags.findViewById(R.id.etNewItem)).append(typed);
		// Start.finish passes the tag screen's result back to mPost, which writes the tags into
		// the message.
		click(tags.findViewById(R.id.btnHeaderOk));
		Start.finish(mPost, tags);
	}

	@Test
	public void typedAndTickedTagsComeBackIntoTheMessage() throws Exception {
		Activity tags = tags("bye #a");
		assertEquals("#a ", text(tags, R.id.etNewItem));
		done(tags, "cats");
		// A typed word becomes a #tag after the existing ones: "#a " plus "cats" gives "bye #a
		// #cats ".
		assertEquals("bye #a #cats ", text(mPost, R.id.etMessage));

		tags = tags("bye");
		ListView list = (ListView) tags.findViewById(R.id.lvItems);
		assertEquals("a,cats", rows(list, R.id.cbSelected));
		// Both earlier tags are now saved rows. Since "bye" starts the field empty, ticking row 1,
		// cats, and typing dogs puts only those two into the message.
		tap(list, 1);
		done(tags, " dogs");
		assertEquals("bye #cats #dogs ", text(mPost, R.id.etMessage));
	}

	@Test
	public void aTickStaysOnRedrawAndUntickingTakesOnlyThatTag() throws Exception {
		done(tags("hi"), "a cat cats dog");
		Activity tags = tags("hi #a #cats #cat");
		ListView list = (ListView) tags.findViewById(R.id.lvItems);
		tap(list, 3);
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		assertTrue(((CheckBox) row(list, 3).findViewById(R.id.cbSelected)).isChecked());
		tap(list, 1);
		// Rows run a, cat, cats, dog: ticking dog appends #dog, and unticking cat removes only the
		// standalone #cat, not the start of #cats, leaving a double space.
		assertEquals("#a #cats  #dog", text(tags, R.id.etNewItem));
	}

	@Test
	public void aLongPressOnlyOpensTheMenuAndADeletionKeepsTheEdits() throws Exception {
		Activity tags = tags("hi #a #b");
		ListView list = (ListView) tags.findViewById(R.id.lvItems);
		FormsTest.longPress(list);
		// The long press must leave the field unchanged.
		assertEquals("#a #b ", text(tags, R.id.etNewItem));
		((EditText) tags.findViewById(R.id.etNewItem)).append("c");
		click(tags.findViewById(R.id.btnHeaderDelete));
		tap(list, 1);
		click(tags.findViewById(R.id.btnDelete));
		ok();
		// Deleting row 1 in delete mode leaves the field untouched, including the typed c.
		assertEquals("#a #b c", text(tags, R.id.etNewItem));
	}

	@Test
	public void aDeletedTagIsGone() throws Exception {
		done(tags("hi"), "a b c");
		Activity tags = tags("hi");
		ListView list = (ListView) tags.findViewById(R.id.lvItems);
		click(row(list, 1).findViewById(R.id.ibtnFwd));
		item(0);
		// Entry 0 of the forward button's menu deletes row 1, b, from both the list and the stored
		// tags.
		assertEquals("a,c", rows(list, R.id.cbSelected));
		assertEquals(2, new PostModel(tags).getTagDatas().count());
	}

	@Test
	public void evernoteTagsDownloadWhenSignedInAndUpgraded() throws Exception {
		// The add button stays hidden before sign-in and, once signed in, until the upgrade flag
		// is stored.
		assertEquals(View.GONE, tags("").findViewById(R.id.btnHeaderAdd).getVisibility());
		// a note tagged "work" and "home" in the Evernote account
		signInEvernote(mPost);
		send(mPost, "plans", "next week #work #home");
		assertEquals(View.GONE, tags("").findViewById(R.id.btnHeaderAdd).getVisibility());

		// the tag download upgrade, bought with points
		PreferenceHelper.saveBoolean(mPost, "KEY_UPGRADE_1_GET_TAG", true);
		Activity tags = tags("");
		click(tags.findViewById(R.id.btnHeaderAdd));
		ok();
		assertEquals("The Evernote tags were downloaded.", toast());
		String rows = rows((ListView) tags.findViewById(R.id.lvItems), R.id.cbSelected);
		assertTrue(rows, rows.contains("home") && rows.contains("work"));
	}
}

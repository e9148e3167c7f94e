/*
 * Tests the history list after setUp has sent three posts from a signed-in compose screen, the
 * second with a picture attached. history() opens the list from the compose screen's history
 * button and keeps its ListView in mRows for the assertions. Rows are read newest first; tapping
 * one finishes the list, and Start.finish hands the chosen post back to the compose screen. Each
 * test ends by signing out of Evernote.
 */
package net.calretor.bridge;

import static net.calretor.bridge.ListsHand.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import net.calretor.bridge.activities.PostActivity;
import net.calretor.bridge.entities.PostEntity;
import net.calretor.bridge.models.PostModel;
import net.calretor.bridge.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * History: three posts sent to Evernote from the compose screen, listed newest first, reused,
 * deleted.
 */
@RunWith(HostRunner.class)
public class HistoryTest {

	/**
	 * The compose screen the posts were sent from, and the screen history results return to.
	 */
	PostActivity mPost;
	/**
	 * The history list, set by history().
	 */
	ListView mRows;

	@Before
	public void sendThree() throws Exception {
		// the album stamp shown on the compose screen
		PreferenceHelper.saveString(RuntimeEnvironment.getApplication(), PreferenceHelper.KEY_STAMP_LIST, "14:true");
		mPost = compose();
		signInEvernote(mPost);
		// Sent in order first, second, third, so the list shows them reversed.
		send(mPost, "first", "one");
		// the second post carries a picture from the album
		attachPicture(mPost);
		send(mPost, "second", "two");
		send(mPost, "third", "three");
	}

	@After
	public void signOut() {
		// Runs after each test, so the next test starts signed out.
		signOutEvernote();
	}

	Activity history() throws Exception {
		// Opened from the compose screen; the list's rows are cached for the assertions.
		Activity history = open(mPost, R.id.btnHistory);
		mRows = (ListView) history.findViewById(R.id.lvHistory);
		return history;
	}

	@Test
	public void listsNewestFirstAndReusesAPostWithItsImage() throws Exception {
		Activity history = history();
		assertEquals("third,second,first", rows(mRows, R.id.tvTitle));
		assertEquals("3 items", text(history, R.id.tvListCount));
		// Row 1 is "second", the post that carries the picture.
		assertEquals(View.VISIBLE, row(mRows, 1).findViewById(R.id.ivImage).getVisibility());

		tap(mRows, 1);
		// Hands the tapped post back, filling the title, the message and the image count.
		Start.finish(mPost, history);
		assertEquals("second", text(mPost, R.id.etTitle));
		assertEquals("two", text(mPost, R.id.etMessage));
		assertEquals("1 image(s)", text(mPost, R.id.tvImageCount));
	}

	@Test
	public void deletesOneFromItsMenu() throws Exception {
		history();
		// The forward button opens the row's menu; its second entry deletes "second".
		click(row(mRows, 1).findViewById(R.id.ibtnFwd));
		item(1);
		assertEquals("third,first", rows(mRows, R.id.tvTitle));
		assertEquals(2, new PostModel(mPost).selectHistory().count());
	}

	@Test
	public void aRowWithoutTitleScrolledIntoViewShowsNone() throws Exception {
		send(mPost, "", "four");
		// Trace: newest first, the rows are 7, 6, 5, the untitled "four", third, second, first.
		for (String title : new String[] {"5", "6", "7"}) {
			send(mPost, title, title);
		}
		history();
		// the top row scrolls out and its view comes back as the row without title
		mRows.scrollListBy(mRows.getChildAt(1).getTop());
		// After scrolling by one row the visible children start at "6", so child 2 is the untitled
		// post.
		View four = mRows.getChildAt(2);
		assertEquals("four", text(four, R.id.tvMessage));
		assertEquals("", text(four, R.id.tvTitle));
	}

	@Test
	public void deletesSeveralInDeleteMode() throws Exception {
		Activity history = history();
		click(history.findViewById(R.id.btnHeaderDelete));
		// Rows 0 and 2 are "third" and "first", leaving "second".
		tap(mRows, 0);
		tap(mRows, 2);
		click(history.findViewById(R.id.btnDelete));
		ok();
		assertEquals("second", rows(mRows, R.id.tvTitle));
		assertEquals(View.GONE, history.findViewById(R.id.btnDelete).getVisibility());
		assertEquals(1, new PostModel(mPost).selectHistory().count());
	}

	@Test
	public void aDraftPickedFromHistoryIsSentAsItsOwnRow() throws Exception {
		// Typed but not sent; a fresh compose screen follows, and the history's row 0 is expected
		// to hold this text.
		type(mPost, R.id.etMessage, "four");
		mPost = compose();
		Activity history = history();
		tap(mRows, 0);
		Start.finish(mPost, history);
		((EditText) mPost.findViewById(R.id.etMessage)).append(" and five");
		click(mPost.findViewById(R.id.btnSend));
		// Runs the send started by the click.
		Start.runHost(mPost);
		// Three sent posts plus this one: the picked draft becomes its own sent row with status 0.
		assertEquals(4, new PostModel(mPost).selectHistory().count());
		PostEntity sent = new PostModel(mPost).selectLastHistory();
		assertEquals("four and five", sent.getMessage());
		assertEquals(0, sent.getStatus());
	}
}

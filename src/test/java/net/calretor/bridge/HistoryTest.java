package net.calretor.bridge;

import static net.calretor.bridge.ListsHand.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import net.calretor.bridge.activities.HistoryActivity;
import net.calretor.bridge.activities.PostActivity;
import net.calretor.bridge.entities.PostEntity;
import net.calretor.bridge.models.PostModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * History: three posts sent from the compose screen, listed newest first, reused, deleted.
 */
@RunWith(HostRunner.class)
public class HistoryTest {

	Activity mPost;
	Uri mImage;

	@Before
	public void sendThree() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		mPost = Robolectric.buildActivity(PostActivity.class).setup().get();
		send("first", "one");
		// the second post carries an image
		File file = new File(mPost.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		mImage = Uri.fromFile(file);
		PostEntity entity = new PostEntity();
		entity.setTitle("second");
		entity.setMessage("two");
		entity.addImageUri(mImage);
		Thread.sleep(2);
		new PostModel(mPost).save(entity, 0);
		send("third", "three");
	}

	void send(String title, String message) throws Exception {
		Thread.sleep(2);
		((EditText) mPost.findViewById(R.id.etTitle)).setText(title);
		((EditText) mPost.findViewById(R.id.etMessage)).setText(message);
		click(mPost.findViewById(R.id.btnSend));
	}

	@Test
	public void listsNewestFirstAndReusesAPostWithItsImages() throws Exception {
		Activity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.lvHistory);
		assertEquals("third,second,first", rows(list, R.id.tvTitle));
		assertEquals("3 items", text(history, R.id.tvListCount));
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.ivImage).getVisibility());

		tap(list, 1);
		assertTrue(history.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(history).getResultCode());
		PostEntity reused = (PostEntity) Shadows.shadowOf(history).getResultIntent().getSerializableExtra("intent_key_entity");
		reused.loadPaths();
		assertEquals("two", reused.getMessage());
		assertEquals(mImage, reused.getImageUrl(0));
	}

	@Test
	public void deletesOneFromItsMenu() {
		Activity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.lvHistory);
		click(row(list, 1).findViewById(R.id.ibtnFwd));
		item(1);
		assertEquals("third,first", rows(list, R.id.tvTitle));
		assertEquals(2, new PostModel(history).selectHistory().count());
	}

	@Test
	public void deletesSeveralInDeleteMode() {
		Activity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.lvHistory);
		click(history.findViewById(R.id.btnHeaderDelete));
		assertEquals(View.VISIBLE, history.findViewById(R.id.btnDelete).getVisibility());
		tap(list, 0);
		tap(list, 2);
		click(history.findViewById(R.id.btnDelete));
		ok();
		assertEquals("second", rows(list, R.id.tvTitle));
		assertEquals(View.GONE, history.findViewById(R.id.btnDelete).getVisibility());
		assertEquals(1, new PostModel(history).selectHistory().count());
	}
}

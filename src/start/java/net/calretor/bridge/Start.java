package net.calretor.bridge;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import net.calretor.bridge.activities.PostActivity;
import net.calretor.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start: the stub servers come up, Robolectric hosts the manifest's launcher activity,
 * runs each IntentService the app starts, and the screen's texts are printed and its window is
 * written to target/screen.png.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	public static void main(String[] args) throws Exception {
		org.junit.runner.Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		StubServer.start();
		Activity activity = Robolectric.buildActivity(PostActivity.class).setup().get();
		runHost(activity);
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("window: target/screen.png");
	}

	/**
	 * The host's part: every service started so far handles its intent, every activity started
	 * for a result runs and, once it has finished, hands its result back, and the main looper runs
	 * what was posted, so the screen's receivers get their broadcasts. Returns the last activity
	 * started for a result that is still open (a page the user has to act on), or null.
	 */
	static Activity runHost(Activity activity) throws Exception {
		Activity open = null;
		boolean busy = true;
		while (busy) {
			busy = false;
			ShadowLooper.idleMainLooper();
			Intent intent;
			while ((intent = Shadows.shadowOf(activity.getApplication()).getNextStartedService()) != null) {
				Class<? extends IntentService> cls = Class.forName(intent.getComponent().getClassName())
						.asSubclass(IntentService.class);
				Robolectric.buildIntentService(cls, intent).create().handleIntent();
				ShadowLooper.idleMainLooper();
				busy = true;
			}
			ShadowActivity.IntentForResult started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
			if (started != null && started.intent.getComponent() != null) {
				Class<? extends Activity> cls = Class.forName(started.intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				open = Robolectric.buildActivity(cls, started.intent).setup().get();
				finish(activity, open);
				busy = true;
			}
		}
		return open != null && open.isFinishing() ? null : open;
	}

	/**
	 * Hands a finished activity's result back to the activity that started it.
	 */
	static void finish(Activity caller, Activity started) {
		ShadowLooper.idleMainLooper();
		if (started.isFinishing()) {
			ShadowActivity shadow = Shadows.shadowOf(started);
			Shadows.shadowOf(caller).receiveResult(started.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
			ShadowLooper.idleMainLooper();
		}
	}

	static void printTexts(View view) {
		if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			System.out.println(text.getClass().getSimpleName() + ": " + text.getText()
					+ (text.getText().length() == 0 && text.getHint() != null ? "[" + text.getHint() + "]" : ""));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}

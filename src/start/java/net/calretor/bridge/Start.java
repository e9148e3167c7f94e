package net.calretor.bridge;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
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

	/** Request code of each activity the host started, -1 where no result was asked for. */
	private static final Map<Activity, Integer> REQUEST_CODES = new HashMap<Activity, Integer>();

	/**
	 * The host's part: every service started so far handles its intent, every activity started
	 * runs, the caller going to the back meanwhile, and one that finishes at once hands its result
	 * back; the main looper runs what was posted, so the screen's receivers get their broadcasts.
	 * Returns the started activity that is still open (a screen the user acts on), or null.
	 */
	static Activity runHost(Activity activity) throws Exception {
		ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		boolean busy = true;
		while (busy) {
			busy = false;
			while (background.getActiveCount() > 0 || !background.getQueue().isEmpty()) {
				Thread.sleep(10);
			}
			idle();
			Intent intent;
			while ((intent = Shadows.shadowOf(activity.getApplication()).getNextStartedService()) != null) {
				Class<? extends IntentService> cls = Class.forName(intent.getComponent().getClassName())
						.asSubclass(IntentService.class);
				// A service gets its own copy of the intent, as it would from the system.
				Parcel parcel = Parcel.obtain();
				intent.writeToParcel(parcel, 0);
				parcel.setDataPosition(0);
				intent = Intent.CREATOR.createFromParcel(parcel);
				parcel.recycle();
				Robolectric.buildIntentService(cls, intent).create().handleIntent();
				idle();
				busy = true;
			}
			ShadowActivity.IntentForResult started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
			if (started != null && started.intent.getComponent() != null) {
				Shadows.shadowOf(activity).getNextStartedActivity();
				ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
				Activity open = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
						.asSubclass(Activity.class), started.intent).setup().get();
				REQUEST_CODES.put(open, started.requestCode);
				idle();
				if (!open.isFinishing()) {
					return open;
				}
				finish(activity, open);
				busy = true;
			}
		}
		return null;
	}

	/**
	 * Runs what the main looper holds, a task at a time. An open dialog's animations (a wait
	 * dialog's endless spinner) are stopped first, or the looper would never be idle.
	 */
	static void idle() {
		ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
		while (true) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.getWindow() != null) {
				stopAnimations(dialog.getWindow().getDecorView());
			}
			if (looper.isIdle()) {
				return;
			}
			looper.runOneTask();
		}
	}

	static void stopAnimations(View view) {
		view.clearAnimation();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				stopAnimations(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/**
	 * A started activity has finished: its result goes back to the caller, which comes to the
	 * front again.
	 */
	static void finish(Activity caller, Activity started) {
		idle();
		Integer requestCode = REQUEST_CODES.remove(started);
		if (requestCode != null && requestCode >= 0) {
			ShadowActivity shadow = Shadows.shadowOf(started);
			Shadows.shadowOf(caller).receiveResult(started.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		}
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(caller);
		idle();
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

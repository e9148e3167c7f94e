package net.calretor.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The user's hand on the history, tag and template screens: taps on list rows and dialogs, and
 * what the screen then shows.
 */
class ListsHand {

	/**
	 * Runs what the main looper holds. AsyncUtil's wait dialog spins for ever, so the looper would
	 * never be idle: the spinner is stopped before each step.
	 */
	static void idle() {
		ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
		while (true) {
			Dialog last = ShadowDialog.getLatestDialog();
			if (last != null && last.findViewById(R.id.loading) != null) {
				last.findViewById(R.id.loading).clearAnimation();
			}
			if (looper.isIdle()) {
				return;
			}
			looper.runOneTask();
		}
	}

	static void click(View view) {
		view.performClick();
		idle();
	}

	/** Picks an entry of the list dialog shown last. */
	static void item(int which) {
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		idle();
	}

	/** OK on the dialog shown last. */
	static void ok() {
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
	}

	/** The row view the list shows at position. */
	static View row(ListView list, int position) {
		Shadows.shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	static void tap(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
		idle();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The rows' texts of one view id, top to bottom. */
	static String rows(ListView list, int id) {
		Shadows.shadowOf(list).populateItems();
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.append(i == 0 ? "" : ",").append(text(list.getChildAt(i), id));
		}
		return texts.toString();
	}

	/** The text of the toast shown last, plain or in the app's own toast layout. */
	static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		View body = toast.getView() == null ? null : toast.getView().findViewById(R.id.toast_body);
		return body != null ? ((TextView) body).getText().toString() : ShadowToast.getTextOfLatestToast();
	}
}

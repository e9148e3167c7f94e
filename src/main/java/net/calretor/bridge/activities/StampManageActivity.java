/*
 * A screen for editing the saved stamp list, built around a DragSortFragment placed in
 * fragment_container, with Cancel, OK and Reset buttons. OK reads the fragment's current stamp
 * string and stores it under KEY_STAMP_LIST before closing. Cancel closes without saving. Reset
 * asks for confirmation, then stores an empty string under the same key, shows a toast and closes.
 */
package net.calretor.bridge.activities;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import net.calretor.bridge.R;
import net.calretor.bridge.fragments.DragSortFragment;
import net.calretor.bridge.util.PreferenceHelper;
import net.calretor.framework.view.DialogUtil;

public class StampManageActivity extends Activity implements
		View.OnClickListener {

	DragSortFragment mDragFragment;
	Button mbtnCancel;
	Button mbtnOk;
	Button mbtnReset;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDragFragment = new DragSortFragment();

		setContentView(R.layout.activity_stamp_manager);

		// Must follow setContentView, because the transaction puts the fragment into
		// fragment_container from that layout. A recreated screen keeps the fragment it restored.
		if (savedInstanceState == null) {
			initListView();
		} else {
			// Reassigning matters because save() reads from mDragFragment, so it must be the
			// instance that is actually on screen.
			mDragFragment = (DragSortFragment) getFragmentManager().findFragmentById(R.id.fragment_container);
		}
		bindView();

	}

	private void initListView() {

		FragmentTransaction ft =

		getFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_container, mDragFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// The transaction also adds a back-stack entry.
		ft.addToBackStack(null);
		ft.commit();

	}

	private void bindView() {
		mbtnCancel = (Button) findViewById(R.id.btnCancel);
		mbtnOk = (Button) findViewById(R.id.btnOk);
		mbtnReset = (Button) findViewById(R.id.btnReset);

		mbtnOk.setOnClickListener(this);
		mbtnCancel.setOnClickListener(this);
		mbtnReset.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v == mbtnCancel) {
			finish();
		} else if (v == mbtnOk) {
			save();
			finish();
		} else if (v == mbtnReset) {
			reset();
		}

	}

	private void save() {

		String value = mDragFragment.getStamp();

		PreferenceHelper.saveString(getApplicationContext(),
				PreferenceHelper.KEY_STAMP_LIST, value);

	}

	private void reset() {

		DialogUtil.showConfirm(this, R.string.confirm_reset,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reset stores an empty string rather than removing the key.
						PreferenceHelper.saveString(getApplicationContext(),
								PreferenceHelper.KEY_STAMP_LIST, "");

						DialogUtil.showToast(getApplicationContext(),
								R.string.complete_reset);
						finish();
					}
				});

	}

	/**
	 * The back key closes the screen.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// The back key closes the screen, and the event still goes on to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return super.dispatchKeyEvent(event);
	}
}

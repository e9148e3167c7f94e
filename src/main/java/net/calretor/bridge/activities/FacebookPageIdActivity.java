/*
 * Edits the Facebook page id kept in preferences. initView fills the box from PreferenceHelper,
 * and OK stores the box text under KEY_FACEBOOK_PAGE_ID. Clear stores an empty string, and Cancel
 * leaves the preference as it is; all three then finish the screen.
 */
package net.calretor.bridge.activities;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import net.calretor.bridge.R;
import net.calretor.bridge.util.PreferenceHelper;
import net.calretor.bridge.util.text.EditTextWacher;
import net.calretor.framework.app.data.entity.EntityCollection;
import net.calretor.framework.io.LogWriter;

public class FacebookPageIdActivity extends BridgeActivityBase implements
		android.view.View.OnClickListener {

	EntityCollection mItems = null;

	ArrayList<String> mSelectTag = null;
	EditText metFaceBookPageId;

	TextView mtvTitle;
	Button mbtnOk;
	Button mbtnCancel;
	Button mbtnClear;

	String mFormatMode = "date_format";
	private EditTextWacher mMessageWacher;

	public FacebookPageIdActivity() {
		super(R.layout.facebook_page_id);
	}

	@Override
	protected void bindView() {
		mbtnOk = (Button) findViewById(R.id.btnOk);
		mbtnCancel = (Button) findViewById(R.id.btnCancel);
		mbtnClear = (Button) findViewById(R.id.btnClear);
		metFaceBookPageId = (EditText) findViewById(R.id.etFaceBookPageId);
		mtvTitle = (TextView) findViewById(R.id.tvTitle);
	}

	@Override
	protected void bindListener() {
		mbtnOk.setOnClickListener(this);
		mbtnCancel.setOnClickListener(this);
		mbtnClear.setOnClickListener(this);
	}

	@Override
	protected void initView() {
		setTitleHeader(R.string.title_facebook_page_id);
		metFaceBookPageId.setText(PreferenceHelper
				.getFacebookPageId(getApplicationContext()));
	}

	@Override
	protected void initModel() {

	}

	@Override
	public void onClick(View v) {
		try {
			// save sets RESULT_OK and finishes by itself, while the Clear branch does both here.
			if (v == mbtnOk) {
				save();
			} else if (v == mbtnClear) {
				delete();
				setResult(Activity.RESULT_OK);
				finish();
			} else if (v == mbtnCancel) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
			// The base handler runs for every click, including after finish() was requested.
			super.onClick(v);
		} catch (Exception ex) {
			LogWriter.error(ex);
		}
	}

	/**
	 * Clearing stores an empty string rather than removing the key.
	 */
	private void delete() {
		PreferenceHelper.saveString(this,
				PreferenceHelper.KEY_FACEBOOK_PAGE_ID, "");

	}

	private void save() {
		// The text is stored without trimming or checks, so saving an empty box has the same
		// effect as Clear.
		String pageid = metFaceBookPageId.getText().toString();
		PreferenceHelper.saveString(this,
				PreferenceHelper.KEY_FACEBOOK_PAGE_ID, pageid);
		setResult(Activity.RESULT_OK);
		finish();

	}

}

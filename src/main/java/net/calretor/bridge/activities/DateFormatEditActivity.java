/*
 * Lets the user edit a SimpleDateFormat pattern for either the date or the time format, chosen by
 * the "intent_key_date_format_ptn" extra. initView loads the stored pattern for that mode from
 * PreferenceHelper into the edit box. A text watcher redraws a sample of the current time on every
 * change, so typing and picking a preset both refresh the sample. The list button opens presets,
 * and choosing one writes a pattern into the box. OK stores a non-empty pattern under the mode's
 * preference key and finishes with RESULT_OK, while Cancel finishes with RESULT_CANCELED.
 */
package net.calretor.bridge.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.calretor.bridge.R;
import net.calretor.bridge.models.PostModel;
import net.calretor.bridge.util.PreferenceHelper;
import net.calretor.bridge.util.text.EditTextWacher;
import net.calretor.bridge.util.text.EditTextWacherListener;
import net.calretor.framework.app.data.entity.EntityCollection;
import net.calretor.framework.app.view.ViewHelper;
import net.calretor.framework.io.LogWriter;
import net.calretor.framework.view.DialogUtil;

public class DateFormatEditActivity extends BridgeActivityBase implements
		android.view.View.OnClickListener {
	PostModel mPost;

	EntityCollection mItems = null;

	ArrayList<String> mSelectTag = null;
	EditText metDateFormat;
	TextView mtvDateSample;
	TextView mtvTitle;
	Button mbtnOk;
	Button mbtnCancel;
	Button mibtnDateFormatList;
	/**
	 * Holds either "date_format" or "time_format". initView sets it, and showFormat and save read
	 * it to pick the preset list and the preference key.
	 */
	String mFormatMode = "date_format";
	private EditTextWacher mMessageWacher;

	public DateFormatEditActivity() {
		super(R.layout.date_format_editer);
	}

	@Override
	protected void bindView() {
		mbtnOk = (Button) findViewById(R.id.btnOk);
		mbtnCancel = (Button) findViewById(R.id.btnCancel);
		mibtnDateFormatList = (Button) findViewById(R.id.ibtnDateFormatList);
		metDateFormat = (EditText) findViewById(R.id.etDateFormat);
		mtvDateSample = (TextView) findViewById(R.id.tvDateSample);
		mtvTitle = (TextView) findViewById(R.id.tvTitle);
	}

	@Override
	protected void bindListener() {
		mbtnOk.setOnClickListener(this);
		mbtnCancel.setOnClickListener(this);
		mibtnDateFormatList.setOnClickListener(this);

		mMessageWacher = new EditTextWacher(metDateFormat);
		// The callback reads the whole text rather than the changed range, so the sample always
		// reflects the full pattern.
		mMessageWacher.setOnTextChanged(new EditTextWacherListener() {

			@Override
			public void textChanged(EditText view, int start, int before,
					int changeCount, int charSize) {
				String ptn = view.getText().toString();
				setSample(ptn);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		metDateFormat.addTextChangedListener(mMessageWacher);

	}

	@Override
	protected void initView() {

		setTitleHeader(R.string.title_date_format);
		String ptn;
		// Only the exact value "time_format" selects time mode; any other value falls back to date
		// mode.
		if (getIntent().getExtras().getString("intent_key_date_format_ptn")
				.equals("time_format")) {
			mFormatMode = "time_format";
			ptn = PreferenceHelper.getTimeFormat(getApplicationContext());
			mtvTitle.setText(R.string.time_format);
		} else {
			mFormatMode = "date_format";
			ptn = PreferenceHelper.getDateFormat(getApplicationContext());
			mtvTitle.setText(R.string.date_format);
		}
		// If the text watcher is already registered, this also draws the first sample.
		metDateFormat.setText(ptn);

	}

	@Override
	protected void initModel() {
		mPost = new PostModel(getApplicationContext());
	}

	@Override
	public void onClick(View v) {
		try {
			// The pattern is saved before the result is set, so a caller that reads preferences on
			// RESULT_OK sees the new value.
			if (v == mbtnOk) {
				save();
				setResult(Activity.RESULT_OK);

				finish();
			} else if (v == mibtnDateFormatList) {
				showFormat();
			} else if (v == mbtnCancel) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
			// The base handler runs after every branch, even after finish() was requested, because
			// finish() does not return early.
			super.onClick(v);
		} catch (Exception ex) {
			// Exceptions are only logged, so a failed save leaves the screen open.
			LogWriter.error(ex);
		}
	}

	private void showFormat() {
		if (mFormatMode.equals("time_format")) {
			showTimeFormatList();
		} else {
			showDateFormatList();
		}

	}

	private void save() {
		String key = "";
		if (mFormatMode.equals("date_format")) {
			key = "key_common_date_format";
		} else if (mFormatMode.equals("time_format")) {
			key = "key_common_time_format";
		}
		String ptn = metDateFormat.getText().toString();
		// An empty pattern is not written, so clearing the box and pressing OK keeps the
		// previously stored format.
		if (!ptn.equals("")) {
			PreferenceHelper.saveString(this, key, ptn);
		}

	}

	private void showTimeFormatList() {
		final Date dt = new Date();

		final List<String> date_format_list_ptn = new ArrayList<String>();
		final List<String> date_format_list = new ArrayList<String>();

		// The display list is built in the same order as the pattern list, so the dialog's index
		// maps straight back to a pattern. At 09:05:07 the entries read "09:05" and "09:05:07".
		date_format_list_ptn.add("HH:mm");
		date_format_list_ptn.add("HH:mm:ss");
		for (String ptn : date_format_list_ptn) {
			SimpleDateFormat format = new SimpleDateFormat(ptn);
			date_format_list.add(format.format(dt));
		}

		String[] date_formats = date_format_list.toArray(new String[0]);

		DialogUtil.showSelectDialog(this, date_formats, R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String ptn = date_format_list_ptn.get(which);

						metDateFormat.setText(ptn);

					}
				});

	}

	private void showDateFormatList() {
		// Each display entry is today's date rendered in one style for the configured locale.
		// Selecting an entry rebuilds that style and takes its pattern text.
		final int[] DATE_FLAGS = { DateFormat.FULL, DateFormat.LONG,
				DateFormat.MEDIUM, DateFormat.SHORT };
		final Locale loc = getResources().getConfiguration().locale;
		Date dt = new Date();

		final List<String> date_format_list = new ArrayList<String>();
		for (int i = 0; i < DATE_FLAGS.length; i++) {
			DateFormat dateFormat = DateFormat.getDateInstance(DATE_FLAGS[i],
					loc);
			String date = dateFormat.format(dt);
			date_format_list.add(date);
		}
		String[] date_formats = date_format_list.toArray(new String[0]);

		// Translators: 日付に関するパターン情報が表示されたあと、下部のボタンに表示されるキャンセルボタン
		DialogUtil.showSelectDialog(this, date_formats, R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int formatFlags = DATE_FLAGS[which];

						DateFormat format = DateFormat.getDateInstance(
								formatFlags, loc);

						// toPattern() is only available on SimpleDateFormat, so the generic
						// instance is cast to read the pattern into the box.
						String ptn = ((SimpleDateFormat) format).toPattern();

						metDateFormat.setText(ptn);

					}
				});

	}

	/**
	 * An invalid pattern such as "q" makes the constructor throw IllegalArgumentException. The
	 * field then flashes, and the previous sample text stays. A pattern of "HH:mm" at 14:30 shows
	 * "14:30".
	 */
	private void setSample(String ptn) {
		Date dt = new Date();
		SimpleDateFormat format;

		try {
			format = new SimpleDateFormat(ptn);
		} catch (java.lang.IllegalArgumentException e) {
			ViewHelper.animationFlash(metDateFormat);
			return;
		}

		String dateString = format.format(dt);

		mtvDateSample.setText(dateString);
	}

	/**
	 * Builds a result intent whose "result_tags" extra is PostModel.formatTag applied to the box
	 * text. It sets RESULT_OK but does not finish the activity.
	 */
	private void returnItems() {
		String tags = mPost.formatTag(metDateFormat.getText().toString());
		Intent intent = new Intent();
		intent.putExtra("result_tags", tags);
		setResult(Activity.RESULT_OK, intent);

	}
}

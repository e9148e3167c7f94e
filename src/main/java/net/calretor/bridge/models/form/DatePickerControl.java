/*
 * Date control built on the popup control base. initAttribute seeds four select-style defaults,
 * and initPopup configures the date picker in the dialog_date layout from the stored calendar
 * values. resultPopup turns the picked date into a label using the date pattern read from
 * PreferenceHelper.
 */
package net.calretor.bridge.models.form;

import android.content.Context;
import android.os.Build;
import android.view.View;

import net.calretor.bridge.R;
import net.calretor.bridge.entities.ControlsEntity;
import net.calretor.bridge.util.PreferenceHelper;
import net.calretor.framework.util.DateUtil;
import net.calretor.framework.view.DatePickerBase;

public class DatePickerControl extends PopupControl {

	public DatePickerControl(Context context, int layoutMode, ControlsEntity entity) {
		super(context, TYPE_DATE, layoutMode, entity);
	}

	/**
	 * Appends through Attribute's serialized string rather than its map: popup 0, current
	 * date-time 1, calendar 1, spinner 0.
	 */
	@Override
	protected void initAttribute(Attribute attribute) {
		
		attribute.append(Attribute.SHOW_POPUP_INDEX, Attribute.SHOW_POPUP_DEFAULT);
		attribute.append(Attribute.CURRENT_DATETIME_INDEX, Attribute.CURRENT_DATETIME_DEFAULT);
		attribute.append(Attribute.CALENDAR_VIEW_INDEX, Attribute.CALENDAR_VIEW_DEFAULT);
		attribute.append(Attribute.CALENDAR_SPINNER_INDEX, Attribute.CALENDAR_SPINNER_DEFAULT);
	}

	@Override
	public String getName() {
		
		int rid = R.string.control_type_date_name;
		String value = mContext.getString(rid);
		return value;
	}

	@Override
	public String getIcon() {

		int rid = R.string.control_type_date_icon;
		String value = mContext.getString(rid);
		return value;
	}

	@Override
	protected int getPopupLayoutResource() {
		return R.layout.dialog_date;
	}

	@Override
	protected void initPopup(View view, Attribute attribute, String value) {
		
		initCalendarView(view, attribute, value);
	}
	
	private void initCalendarView(View view, Attribute attribute, String defaultValue) {
		
		// Below Honeycomb this method changes nothing on the picker.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			DatePickerBase datePicker = (DatePickerBase) view.findViewById(R.id.datePicker);
			
			datePicker.getCalendarView().setShowWeekNumber(false);
			
			boolean showMonthCalendar = true;
			// Only the value 1 shows the month calendar, and with no stored value the default 1
			// keeps it shown; the spinner default 0 hides the spinners.
			int showMonthIndex = attribute.getInteger(Attribute.CALENDAR_VIEW_INDEX, Attribute.CALENDAR_VIEW_DEFAULT);
			if (showMonthIndex != 1) {
				showMonthCalendar = false;
			}
			
			boolean showSpinner = true;
			int showSpinnerIndex = attribute.getInteger(Attribute.CALENDAR_SPINNER_INDEX, Attribute.CALENDAR_SPINNER_DEFAULT);
			if (showSpinnerIndex != 1) {
				showSpinner = false;
			}
			
			datePicker.setCalendarViewShown(showMonthCalendar);
			datePicker.setSpinnersShown(showSpinner);
		}
	}

	@Override
	protected String resultPopup(View view) {

		DatePickerBase datePicker = (DatePickerBase) view.findViewById(R.id.datePicker);
		
		// The year is passed as an offset from 1900, e.g. 2024 becomes 124, while month and day go
		// through unchanged and hour and minute are fixed at 0.
		int year = datePicker.getYear() - 1900;
		int month = datePicker.getMonth();
		int day = datePicker.getDayOfMonth();

		String ptn = PreferenceHelper.getDateFormat(mContext);
		String label =  DateUtil.getDateFromPtn(ptn, year, month, day, 0, 0);
		
		return label;
	}
}

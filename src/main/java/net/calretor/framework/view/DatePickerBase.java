package net.calretor.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

/**
 * The app's date picker. Without a style of its own it is built in spinner mode, the mode whose
 * calendar view DatePickerControl sets up (the calendar mode of newer platforms has no
 * getCalendarView). A layout can still ask for another mode with android:datePickerMode.
 */
public class DatePickerBase extends DatePicker {

	public DatePickerBase(Context context) {
		this(context, null);
	}

	public DatePickerBase(Context context, AttributeSet attrs) {
		// 0 instead of the theme's datePickerStyle, so the theme cannot turn on calendar mode.
		super(context, attrs, 0);
	}

	public DatePickerBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}

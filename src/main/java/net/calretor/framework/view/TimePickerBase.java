package net.calretor.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

/**
 * The app's time picker, placed in layouts by its class name.
 */
public class TimePickerBase extends TimePicker {

	public TimePickerBase(Context context) {
		super(context);
	}

	public TimePickerBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimePickerBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}

/*
 * Lets the user pick an hour and minute in a TimePickerBase inside the popup layout. initPopup
 * sets 12- or 24-hour display and restores a previous "hour:minute" value. resultPopup formats the
 * picked time with the user's time format, with seconds removed, using today's date for the other
 * fields.
 */
package net.calretor.bridge.models.form;

import android.content.Context;
import android.view.View;

import java.util.Calendar;

import net.calretor.bridge.R;
import net.calretor.bridge.entities.ControlsEntity;
import net.calretor.bridge.util.PreferenceHelper;
import net.calretor.framework.util.DateUtil;
import net.calretor.framework.util.StringUtil;
import net.calretor.framework.view.TimePickerBase;

public class TimePickerControl extends PopupControl {
	public TimePickerControl(Context context, int layoutMode,
			ControlsEntity controlsEntity) {
		super(context, TYPE_TIME, layoutMode, controlsEntity);
	}
	
	@Override
	protected void initAttribute(Attribute attribute) {
		attribute.append(Attribute.TIME_24_HOUR_VIEW_INDEX, Attribute.TIME_24_HOUR_VIEW_DEFAULT);
		attribute.append(Attribute.CURRENT_DATETIME_INDEX, Attribute.CURRENT_DATETIME_DEFAULT);
		attribute.append(Attribute.SHOW_POPUP_INDEX, Attribute.SHOW_POPUP_DEFAULT);
	}

	@Override
	public String getName() {
		return mContext.getString(R.string.control_type_time_name);
	}

	@Override
	public String getIcon() {
		return mContext.getString(R.string.control_type_time_icon);
	}

	@Override
	protected int getPopupLayoutResource() {
		return R.layout.dialog_time;
	}

	@Override
	protected void initPopup(View dialogView, Attribute attribute, String defaultText) {
		// TimeFormat : 24h or 12h
		boolean is24Time = true;
		int showTimeFormat = attribute.getInteger(Attribute.TIME_24_HOUR_VIEW_INDEX, Attribute.TIME_24_HOUR_VIEW_DEFAULT);
		// Only 0 selects 12-hour display; any other value gives 24-hour display.
		if(showTimeFormat == 0){
			is24Time = false;
		} else {
			is24Time = true;
		}

		final TimePickerBase tp = (TimePickerBase)dialogView.findViewById(R.id.timePicker);
		tp.setIs24HourView(is24Time);

		try{
			if(StringUtil.isEmpty(defaultText)){
				
			} else {
				// Expects the first two colon-separated parts to be integers, so "14:05" sets 14
				// and 5. Anything unparsable, such as text without a colon, is ignored, and the
				// picker keeps its own time.
				String timeString[] = defaultText.split(":");
				
				tp.setCurrentHour(Integer.valueOf(timeString[0]));
				tp.setCurrentMinute(Integer.valueOf(timeString[1]));
			}
		}catch(Exception e){
		
		}
		
	}

	@Override
	protected String resultPopup(View dialogView) {
		TimePickerBase tp = (TimePickerBase)dialogView.findViewById(R.id.timePicker);
		int hour = tp.getCurrentHour();
		int min = tp.getCurrentMinute();

		// Today's date fills the remaining arguments of the formatter call.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		
		String ptn = PreferenceHelper.getTimeFormat(mContext);
		// Seconds are dropped because the picker has none; for example, "HH:mm:ss" is formatted as
		// "HH:mm".
		ptn = removeSecPtn(ptn);
		String label = DateUtil.getDateFromPtn(ptn, year, month, day, hour, min);
		return label;
	}
}

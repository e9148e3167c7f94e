/*
 * Formats the current moment using the date and time formats that Android picks for the given
 * Context. getLocalDateTime builds on getLocalDate and appends the time after a space; each part
 * reads the clock separately.
 */
package net.calretor.bridge.util.date;

import android.content.Context;

import java.util.Date;

public class DateUtil {
	public static String getLocalDateTime( Context context ){
		String date = getLocalDate( context );
		Date nowDate = new Date(System.currentTimeMillis());
		java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat( context );
		String time = timeFormat.format(nowDate);
		String result = date + " " + time;
		return result;
		
	}

	public static String getLocalDate( Context context ){
		Date nowDate = new Date(System.currentTimeMillis());
		java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat( context );
		String date = dateFormat.format(nowDate);
		return date;
		
	}
	
}

/*
 * Static helpers that parse strings into dates and format dates into strings. Some use fixed
 * patterns such as yyyy-MM-dd, and others use the device's locale and date settings taken from a
 * Context. Parse failures are logged and yield null, and pattern failures in getDateFromPtn yield
 * the pattern itself. getDayFirstSec and getDayLastSec give the millisecond bounds of an hour
 * counted from now.
 */
package net.calretor.framework.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.calretor.framework.io.LogWriter;

public class DateUtil {
	
	public static final String SHORT_PATTERN_FORMAT = "yyyy-MM-dd";

	
	public static Date ConvertToDate(Context context,String stringDate) {
		Date result = null;
		// An empty string skips parsing and returns null, as does text that does not match the
		// device's date format.
		if (stringDate.length() > 0) {
			try {
				DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
				result = dateFormat.parse(stringDate);
			} catch (ParseException e) {
				LogWriter.error(e);
			}
		}
		
		return result;
	}
	
	
	public static String ConvertLongToDateString(long dateLong) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dateLong);
		return  calendar.getTime().toLocaleString();
	}
	
	public static Date ConvertLongToDate(long dateLong) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dateLong);
		return  calendar.getTime();
	}
	
	public static String ToDateShorFormat() {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(SHORT_PATTERN_FORMAT);
		String strSysDate = sdf.format(calendar.getTime());
		return strSysDate;
		
	}
	
	public static String ToDateShorFormat(Date time) {
		
		SimpleDateFormat sdf = new SimpleDateFormat(SHORT_PATTERN_FORMAT);
		String strSysDate = sdf.format(time.getTime());
		return strSysDate;
		
	}

	public static String ToDateTimeShorFormat() {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strSysDate = sdf.format(calendar.getTime());
		return strSysDate;
	}
	
	public static String ToDateLongFormat() {
		Calendar cal = Calendar.getInstance();
		// The day part comes from ToDateShorFormat and the weekday from a second Calendar read,
		// through %1$ta, the locale's short weekday name; in an English locale this gives
		// yyyy-MM-dd[Mon].
		return String.format(ToDateShorFormat()+"[%1$ta]",cal);
	}
	
	public static String ToDateLongFormatFullWeek() {
		Calendar cal = Calendar.getInstance();
		return String.format(ToDateShorFormat()+"[%1$tA]",cal);
	}
	
	/**
	 * Short date with medium time in the default locale; the medium time includes seconds.
	 */
	public static String ToDateTimeVeryShorFormat() {		Date date = new Date();
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);		return df.format(date);	}

	public static String ConvertToString(Context context,int year,int monthOfYear,int dayOfMonth) {
		String result;
		DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
		dateFormat.setTimeZone(TimeZone.getDefault());
		// The deprecated Date(int,int,int) constructor counts years from 1900, so 2020 becomes
		// 120, and values up to 1900 pass unchanged. monthOfYear is zero-based: 0 is January.
		if (year>1900) {
			year = year - 1900;
		}
		
		Date dt = new Date(year,monthOfYear,dayOfMonth);
		result = dateFormat.format(dt);
		
		return result;
	}
	
	public static Date ConvertToDate(String value,String dtFormat) {
		Date date = null;
		try {
			SimpleDateFormat format = new SimpleDateFormat(dtFormat);
			date = format.parse(value);
		} catch (ParseException e) {
			LogWriter.error(e);
			date = null;
		}
		
		return date;
	}
	
	/**
	 * Shifts now by hour hours, then zeroes minutes and seconds but keeps milliseconds: at
	 * 10:25:40, hour 2 gives 12:00:00 plus the current milliseconds. A negative hour moves back.
	 */
	public static long getDayFirstSec(int hour) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		
		return cal.getTime().getTime();
	}
	
	public static long getDayLastSec(int hour) {
		Calendar cal = Calendar.getInstance();
		// Moves now by `hour` hours and lands on the start of the hour after, keeping milliseconds:
		// the end of the hour that getDayFirstSec(hour) starts.
		cal.add(Calendar.HOUR_OF_DAY, hour + 1);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		
		return cal.getTime().getTime();
	}
	
	public static String getDefaultDatePtn(Context context) {
		int formatFlag = DateFormat.LONG;
		Locale loc = context.getResources().getConfiguration().locale;
		
		DateFormat dateFormat = DateFormat.getDateInstance(formatFlag, loc);
		// The cast assumes the locale's DateFormat is a SimpleDateFormat, which toPattern needs.
		String ptn = ((SimpleDateFormat) dateFormat).toPattern();
		
		return ptn;
	}
	public static String getDefaultTimePtn(Context context) {
		return "HH:mm:ss";
	}
	
	public static String getDateFromPtn(String ptn) {
		String s;
		try {
			Date dt = new Date();
			SimpleDateFormat format = new SimpleDateFormat(ptn);
			s = format.format(dt);
		} catch (Exception ex) {
			// An invalid pattern makes SimpleDateFormat throw, and the pattern text is returned in
			// place of a date.
			ex.printStackTrace();
			s = ptn;
		}
		return s;
	}
	
	public static String getDateFromPtn(String ptn,int year,int month,int day,int hour,int min) {
		String s;
		try {
			// Unlike ConvertToString, the year goes straight to the deprecated constructor, so it
			// must already be counted from 1900; month is zero-based.
			Date dt = new Date(year,month,day,hour,min);
			SimpleDateFormat format = new SimpleDateFormat(ptn);
			s = format.format(dt);
		} catch (Exception ex) {
			ex.printStackTrace();
			s = ptn;
		}
		return s;	
	}
	
}

package net.calretor.framework.util;

import java.math.BigDecimal;

public class NumberUtil {

	public static double ConvertToMegaByte(long byteValue) {
		// Divided to three places, rounded up. For example, 1,572,864 bytes gives 1.5.
		BigDecimal result = new BigDecimal(byteValue).divide(new BigDecimal(1024 * 1024), 3, BigDecimal.ROUND_CEILING);
		return result.doubleValue();
	}

	private static String[] units = { "B", "K", "M", "G", " T" };

	public static String convertToFileSize(long size) {
		int unit_count = 0;

		long sub = 0;

		// The part after the dot is the tenths of the unit left by the last division, cut down.
		// For example, 1536 gives "1.5K", and 1024 stays "1024.0B".
		while (size > 1024) {
			sub = size % 1024;
			size /= 1024;
			unit_count++;
		}

		int convertedSize = Math.round(size * 100) / 100;
		String sizeUnit = Integer.toString(convertedSize) + "." + (sub * 10 / 1024) + units[unit_count];

		return sizeUnit;

	}

}

package net.calretor.framework.util;

import java.math.BigDecimal;

public class NumberUtil {

	public static double ConvertToMegaByte(long byteValue) {
		// The integer division happens first, so only whole megabytes remain. For example,
		// 1,572,864 bytes gives 1.0, not 1.5.
		BigDecimal result = new BigDecimal(byteValue / 1024 / 1024).setScale(3,BigDecimal.ROUND_CEILING);
		return result.doubleValue();
	}

	private static String[] units = { "B", "K", "M", "G", " T" };

	public static String convertToFileSize(long size) {
		int unit_count = 0;

		long sub = 0;

		int i = 0;
		// The part after the dot is the raw byte remainder of the last division, not a decimal.
		// For example, 1536 gives "1.512K", and 1024 stays "1024.0B".
		while (size > 1024) {
			sub = size % 1024;
			size /= 1024;
			unit_count++;
			i++;
		}

		int convertedSize = Math.round(size * 100) / 100;
		String sizeUnit = Integer.toString(convertedSize) + "." + sub + units[unit_count];

		return sizeUnit;

	}

}

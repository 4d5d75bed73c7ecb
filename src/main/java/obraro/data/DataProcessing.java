/*
 * Reads the wall clock in milliseconds and formats such a time with a SimpleDateFormat pattern.
 */
package obraro.data;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DataProcessing {

	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	public static String getDateString(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}
}

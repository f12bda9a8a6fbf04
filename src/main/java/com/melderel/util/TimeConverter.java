/*
 * Converts between second counts and clock-style strings for display and parsing.
 */
package com.melderel.util;

public class TimeConverter {

	private TimeConverter() {
		// Hide
	}

	public static String formatStatus(long value) {
		long[] array = splitIntoTimeArray(value);
		// Example: 3725 seconds formats as 01:02:05.
		return String.format("%02d:%02d:%02d", array[0], array[1], array[2]);
	}

	/**
	 * Parses "h:m:s" with fractional seconds truncated, so "01:02:03.5" gives 3723; a wrong part
	 * count, bad numbers or a value out of range gives 0.
	 */
	public static long hourMinSecStringToSeconds(String str) {
		long result = 0;

		String[] parts = str.split(":");
		if(parts.length == 3) {
			try {
				int hour = Integer.parseInt(parts[0]);
				int min = Integer.parseInt(parts[1]);
				double sec = Double.parseDouble(parts[2]);
				// Minutes and seconds must be below 60, while hours have no upper limit.
				if(hour >= 0 && min >= 0 && min < 60 && sec >= 0 && sec < 60) {
					result = hour * 3600 + min * 60 + (long)sec;
				}
			} catch(NumberFormatException ex) {
				// NOP
			}
		}

		return result;
	}

	/**
	 * Strips an optional npt= prefix and s suffix, so "npt=12.5s" gives 12.5; empty or unparsable
	 * input gives -1.0.
	 */
	public static double simpleClockToSeconds(String str) {
		double result = -1.0;

		if(!str.equals("")) {
			String temp = str;
			if(temp.toLowerCase().startsWith("npt=")) {
				temp = temp.substring(4);
			}
			if(temp.toLowerCase().endsWith("s")) {
				temp = temp.substring(0, temp.length() - 1);
			}
			try {
				result = Double.parseDouble(temp);
			} catch(NumberFormatException ex) {
				// NOP
			}
		}

		return result;
	}

	public static long[] splitIntoTimeArray(long value) {
		// Example: 3725 splits into 1 hour, 2 minutes and 5 seconds.
		long hour = (value / 3600);
	    long min = (value % 3600) / 60;
	    long sec = (value % 3600) % 60;
		return new long[] { hour, min, sec };
	}

}

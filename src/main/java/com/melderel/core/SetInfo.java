package com.melderel.core;

/**
 * Parses a set info of the form "k of n", e.g. "1 of 4".
 * <p>
 * Invalid values fall back to "1 of 1".
 */

public class SetInfo {

	// fields

	private int current;
	private int count;

	// constructor

	public SetInfo(String info) {
		boolean valid = false;
		// Splits on single spaces, so "1  of 4" with a double space gives four parts and falls
		// back.
		String[] parts = info.split(" ");
		if ((parts.length == 3)) {
			try {
				current = Integer.parseInt(parts[0]);
				count = Integer.parseInt(parts[2]);
				// Values like "5 of 4" or "0 of 3" fail here and become 1 of 1.
				if ((current >= 1) && (count >= 1) && (current <= count)
						&& (parts[1].equals("of"))) {
					valid = true;
				}
			} catch (NumberFormatException e) {
				// nothing to do
			}
		}
		if (!valid) {
			current = 1;
			count = 1;
		}
	}

	// methods

	public int getCount() {
		return count;
	}

	public int getCurrent() {
		return current;
	}
}

/*
 * Checks TimeConverter's conversions between seconds and clock text: status-bar formatting,
 * metadata durations and SMIL clock values, including what invalid input yields.
 */
package com.melderel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TimeConverterTest {

	@Test
	void statusBarShowsHoursMinutesSeconds() {
		assertEquals("01:01:05", TimeConverter.formatStatus(3665));
		assertEquals("00:00:00", TimeConverter.formatStatus(0));
	}

	@Test
	void totalTimeOfABookIsReadFromItsMetadata() {
		// The fraction is dropped, since 3600 + 120 + 3 = 3723; 75 minutes is out of range and
		// gives 0.
		assertEquals(3723, TimeConverter.hourMinSecStringToSeconds("1:02:03.5"));
		assertEquals(0, TimeConverter.hourMinSecStringToSeconds("1:75:03"));
		assertEquals(0, TimeConverter.hourMinSecStringToSeconds("no time"));
	}

	@Test
	void smilClockValuesBecomeSeconds() {
		assertEquals(2.5, TimeConverter.simpleClockToSeconds("npt=2.500s"));
		assertEquals(-1.0, TimeConverter.simpleClockToSeconds(""));
	}

}

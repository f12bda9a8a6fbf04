/*
 * Checks that FileComparator sorts audio file names by their track number rather than as plain
 * text, ignoring letter case.
 */
package com.melderel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class FileComparatorTest {

	@Test
	void chaptersOfAnAudioFolderAreInNumberOrderIgnoringCase() {
		File[] files = { new File("Track 10.mp3"), new File("track 2.mp3"), new File("Track 1.mp3"),
				new File("Intro.mp3"), new File("track 02.mp3") };
		Arrays.sort(files, new FileComparator());
		// Intro has no number and comes first; 02 precedes 2, and 10 follows 2.
		assertEquals("[Intro.mp3, Track 1.mp3, track 02.mp3, track 2.mp3, Track 10.mp3]", Arrays.toString(files));
	}
}

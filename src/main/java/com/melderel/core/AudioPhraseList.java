/*
 * ArrayList of audio phrases with a linear search for the phrase covering a playback position.
 */
package com.melderel.core;

import java.util.ArrayList;

public class AudioPhraseList extends ArrayList<AudioPhrase> {
	private static final long serialVersionUID = 0L;

	public int findPhraseByPosition(long position) {

		for (int i = 0; i < size(); i++) {
			// Both clip ends are inclusive, so with touching clips 0-500 and 500-900, position 500
			// returns the earlier index, 0.
			if (position >= get(i).getClipBegin() && position <= get(i).getClipEnd()) {
				return i;
			}
		}

		return -1;
	}
}

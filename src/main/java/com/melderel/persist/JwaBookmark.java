package com.melderel.persist;

/**
 * Klasse, die die Eigenschaften eines im Objektbaum verwendeten Lesezeichens
 * definiert.
 * 
 * @see JwaBookmarkList
 */
public class JwaBookmark extends JwaBase implements Comparable<JwaBookmark> {

	/*
	 * Felder
	 */

	/**
	 * Index des im TreeView markierten Knoten, entspricht der Nummer der
	 * Textdatei
	 */
	
	private int chaptNum = 0;

	/**
	 * Position bezogen auf die MP3 bzw. WAV Datei
	 * 
	 */
	private long posInAudio = 0;

	/*
	 * Methoden
	 */

	/**
	 * Methode liefert den Index des im TreeView markierten Knoten, bzw. der
	 * Nummer der Textdatei
	 * 
	 */
	public int getChapterNumber() {
		return chaptNum;
	}

	/**
	 * Methode setzt die Index des im TreeView markierten Knoten, bzw. der Nummer
	 * der Textdatei
	 * 
	 */
	public void setChapterNumber(int value) {
		chaptNum = value;
	}

	/**
	 * Methode liefert die Position der Datei bezogen auf die MP3 bzw. WAV Datei
	 */
	public long getPositionInAudio() {
		return posInAudio;
	}

	/**
	 * Methode setzt die Position der Datei bezogen auf die MP3 bzw. WAV Datei
	 */
	public void setPositionInAudio(long value) {
		posInAudio = value;
	}

	/**
	 * Methode vergleicht das Lesezeichen mit einem anderen, zuerst anhand der
	 * Kapitelnummer, dann anhand der Position
	 * 
	 * @param anotherBookmark
	 *            zu vergleichendes Lesezeichen
	 * */
	
	@Override
	public int compareTo(JwaBookmark anotherBookmark) {
		// A null bookmark counts as smaller, so every bookmark sorts after null.
		if (anotherBookmark == null) {
			return 1;
		} else if (getChapterNumber() < anotherBookmark.getChapterNumber()) {
			return -1;
		} else if (getChapterNumber() > anotherBookmark.getChapterNumber()) {
			return 1;
		} else if (getPositionInAudio() < anotherBookmark.getPositionInAudio()) {
			return -1;
		} else if (getPositionInAudio() > anotherBookmark.getPositionInAudio()) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Methode liefert den Wert anhand dessen bestimmt wird, ob das Objekt mit 
	 * einem anderen Objekt gleich ist oder nicht
	 *  
	 *  @param obj Obj enthaelt einen Wert, mit dem das JwaObject verglichen wird
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (!(obj instanceof JwaBookmark)) {
			return false;
		} else {
			JwaBookmark anotherBookmark = (JwaBookmark) obj;
			// Uses the same two fields as compareTo, so equals is true exactly when compareTo
			// returns 0.
			if ((getChapterNumber() == anotherBookmark.getChapterNumber())
					&& (getPositionInAudio() == anotherBookmark
							.getPositionInAudio())) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Methode liefert einen Hashwert aus Kapitelnummer und Position, passend
	 * zu equals
	 */
	@Override
	public int hashCode() {
		// Example: chapter 2, position 5 gives 31 * 2 + 5 = 67.
		return 31 * chaptNum + Long.hashCode(posInAudio);
	}

}

package com.melderel.persist;

import java.util.Date;

/**
 * Klasse, die die Eigenschaften der im Objektbaum verwendeten Notizen darstellt.
 * 
 * @see JwaNoteList
 */
public class JwaNote extends JwaBase {

	private int chaptNum = 0;
	/**
	 * Zeitpunkt der letzten Aenderung
	 */
	private Date modified = new Date();

	/**
	 * @return Index, entspricht der Nummer der Textdatei
	 */
	public int getChapterNumber() {
		return chaptNum;
	}

	/**
	 * Die Methode ermoeglicht das setzen eines Kapitelindex
	 * 
	 * @param value
	 *            Der Indexwert wird manipuliert mit den bereitgestellten Daten
	 */
	public void setChapterNumber(int value) {
		chaptNum = value;
	}

	/**
	 * Methode liefert den Zeitpunkt der letzten Aenderung
	 * @return Zeitpunkt der letzten Aenderung
	 */
	public Date getModified() {
		return modified;
	}

	/**
	 * Methode um den Zeitpunkt der letzten Aenderung zu setzen
	 * 
	 * @param value
	 *            Zeitpunkt der zuletztgetaetigten Aenderung
	 */
	public void setModified(Date value) {
		modified = value;
	}

	/**
	 * Methode liefert den Wert anhand dessen bestimmt wird, ob das Objekt mit 
	 * einem anderen Objekt gleich ist oder nicht
	 * 
	 * @param obj Obj enthaelt einen Wert, mit dem das JwaObject verglichen wird
	 * 
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (!(obj instanceof JwaNote)) {
			return false;
		} else {
			JwaNote anotherNote = (JwaNote) obj;
			if (getChapterNumber() == anotherNote.getChapterNumber()) {
				return true;
			} else {
				return false;
			}
		}
	}
}

package com.melderel.persist;

/**
 * Liste von Lesezeichen eines Buches innerhalb einer Buchbaum-Struktur
 * 
 * @see JwaBookmark
 */
public class JwaBookmarkList extends JwaBaseList<JwaBookmark> {

	private static final long serialVersionUID = 0;

	/**
	 * Speichert den Index des selektierten Lesezeichens
	 * 
	 */
	private int pointer = -1;

	/**
	 * Methode dient dem Loeschen der Liste und dem
	 * Zuruecksetzen des Index des selektierten Lesezeichens
	 * auf -1 (kein Lesezeichen selektiert)
	 */
	@Override
	public void clear() {
		super.clear();
		pointer = -1;
	}

	/**
	 * Methode dient dem Dekrementieren des Index des selektierten Lesezeichens
	 */
	public void decrementSelection() {
		pointer--;
	}

	/**
	 * Methode dient dem Abrufen des selekierten Lesezeichens
	 * 
	 * @return <code>null</code>, wenn kein Lesezeichen selektiert ist
	 *         (pointer = -1), ansonsten das Lesezeichen, auf das der pointer
	 *         zeigt.
	 */
	public JwaBookmark getSelection() {
		if (pointer == -1){
			return null;
		} else {
			return get(pointer);
		}
	}

	/**
	 * Methode dient dem Abrufen des Index des selektierten Lesezeichens
	 * 
	 * @return Liefert den aktuellen Index des selektierten Lesezeichens
	 */
	public int getSelectionIndex() {
		return pointer;
	}

	/**
	 * Methode dient dem Incrementieren des Index des selektierten Lesezeichens
	 */
	public void incrementSelection() {
		pointer++;
	}

	/**
	 * Methode dient dem sortierten Einfuegen eines Lesezeichens in die Liste. Dabei wird
	 * der Auswahlzeiger zurueckgesetzt.
	 * 
	 * @param newItem  Das neue Lesezeichen welches in die Liste eingefuegt werden soll
	 * @return Liefert den Index der Liste, an der das Lesezeichen eingefuegt wurde
	 */
	public int insertOrdered(JwaBookmark newItem) {
		pointer = -1;
		int index = size();
		for (int i = 0; i < size(); i++) {
			if (newItem.compareTo(get(i)) < 0) {
				index = i;
				break;
			}
		}
		add(index, newItem);
		return index;
	}

	/**
	 * Methode dient dem Loeschen des selektierten Lesezeichens
	 * 
	 */
	public void removeSelection() {
		remove(pointer);
		pointer = -1;
	}

	/**
	 * Methode dient dem Setzen des Index des selektierten Lesezeichens
	 * 
	 * @param value
	 *            Value setzt den neuen Index des selektierten Lesezeichens
	 */
	public void setSelection(int value) {
		pointer = value;
	}

}

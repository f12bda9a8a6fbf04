package com.melderel.persist;

import java.io.Serializable;

/**
 * Basisklasse aller Objekte, die ueber eine ID und einen Text verfuegen
 * (Kategorien, Medien, Lesezeichen, Notizen, Tastenkuerzel, Dienste).
 */
public abstract class JwaBase implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Zeilennummer in der Datenbank (0 = nicht gespeichert bzw. Wurzel)
	 */
	private long id = 0;

	/**
	 * Anzeigetext des Objektes
	 */
	private String text = "";

	/**
	 * Liefert die ID des Objektes
	 */
	public long getID() {
		return id;
	}

	/**
	 * Bestimmt die ID des Objektes
	 */
	public void setID(long value) {
		id = value;
	}

	/**
	 * Liefert den Text des Objektes
	 */
	public String getText() {
		return text;
	}

	/**
	 * Bestimmt den Text des Objektes
	 */
	public void setText(String value) {
		text = value;
	}

	/**
	 * Liefert den Text, damit Viewer das Objekt direkt anzeigen koennen
	 */
	@Override
	public String toString() {
		return text;
	}

}

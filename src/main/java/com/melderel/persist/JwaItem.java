package com.melderel.persist;

/**
 * Diese Klasse definiert alle Objekte, die in einem anderen Objekt gespeichert
 * werden koennen.
 * 
 * @see JwaBase
 */
public abstract class JwaItem extends JwaBase {

	/*
	 * Felder
	 */

	/**
	 * Objekt in dem das gerade betrachtete Objekt gespeichert wird.
	 */
	private transient JwaItem parent = null;

	/*
	 * Methoden
	 */
	/**
	 * Liefert die uebergeordnete Instanz des Objektes
	 * 
	 * @return uebergeordnete Instanz
	 */
	public JwaItem getParent() {
		return parent;
	}

	/**
	 * Liefert die true, wenn das Objekt in einem anderen Objekt gespeichert
	 * wird
	 * 
	 * @return true, wenn das Objekt in einem anderen Objekt gespeichert wird
	 */
	public boolean hasParent() {
		if (parent != null) {
			return true;
		}
		return false;
	}

	/**
	 * Bestimmt das uebergeordnete Objekt
	 */
	public void setParent(JwaItem value) {
		parent = value;
	}

}

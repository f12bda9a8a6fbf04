package com.melderel.persist;

/**
 * Wurzel der Bibliothek: eine Kategorie ohne Datenbankzeile (ID 0, Text ""),
 * die zusaetzlich den Verlauf der zuletzt geoeffneten Medien haelt.
 */
public class Repository extends JwaCategory {

	private static final long serialVersionUID = 1L;

	/**
	 * Verlauf der zuletzt geoeffneten Medien
	 */
	private final JwaLastMediumList lastAccessed = new JwaLastMediumList();

	/**
	 * Liefert den Verlauf der zuletzt geoeffneten Medien
	 */
	public JwaLastMediumList getLastAccessed() {
		return lastAccessed;
	}

}

package com.melderel.persist;

/**
 * Liste von Kategorien in einer Kategorie der Baumstruktur
 * <p>
 * @see JwaCategory
 * 
 */
public class JwaCategoryList extends JwaBaseList<JwaCategory> {

	private static final long serialVersionUID = 0;

}

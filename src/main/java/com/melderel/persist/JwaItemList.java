package com.melderel.persist;

/**
 * Liste von Kategorien und Medien.
 */
public class JwaItemList extends JwaBaseList<JwaItem> {

	private static final long serialVersionUID = 0L;

}

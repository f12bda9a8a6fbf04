package com.melderel.persist;

/**
 * Liste von Buechern in einer Buchbaum-Struktur
 *
 * @see JwaMedium
 */
public class JwaMediumList extends JwaBaseList<JwaMedium> {

	private static final long serialVersionUID = 0;

}

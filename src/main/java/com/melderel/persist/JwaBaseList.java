/*
 * ArrayList accepting only JwaBase subtypes, adding no behaviour of its own.
 */
package com.melderel.persist;

import java.util.ArrayList;

/**
 * Speziell typisierte Liste.
 */
public class JwaBaseList<E extends JwaBase> extends ArrayList<E> {

	private static final long serialVersionUID = 0;

}

/*
 * Named ArrayList of nested sequences, used by main sequences and parallel time groupings to hold
 * their children.
 */
package com.melderel.loader.smil;

import java.util.ArrayList;

@SuppressWarnings("javadoc")
public class NestedSequenceList extends ArrayList<NestedSequence> {

	/**
	 * The serial version UID.
	 */
	private static final long serialVersionUID = 0L;

	public NestedSequenceList() {
		
		super();
		
	}
	
}

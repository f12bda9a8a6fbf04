/*
 * Named ArrayList of parallel time groupings, one of which the sequence base constructor creates
 * for each sequence.
 */
package com.melderel.loader.smil;

import java.util.ArrayList;

@SuppressWarnings("javadoc")
public class ParallelTimeGroupingList extends ArrayList<ParallelTimeGrouping> {

	/**
	 * The serial version UID.
	 */
	private static final long serialVersionUID = 0L;

	public ParallelTimeGroupingList() {
		
		super();
		
	}
	
}

/*
 * Base for sequence nodes, each owning a parallel time grouping list that is created empty at
 * construction, returned by reference and never replaced.
 */
package com.melderel.loader.smil;

@SuppressWarnings("javadoc")
public abstract class AbstractSequence {

	private ParallelTimeGroupingList parallelTimeGroupings;
	
	public AbstractSequence() {

		parallelTimeGroupings = new ParallelTimeGroupingList();
		
	}
	
	public ParallelTimeGroupingList getParallelTimeGroupings() {
		
		return parallelTimeGroupings;
		
	}
	
}

/*
 * Top-level sequence that, besides the inherited parallel time groupings, owns a list of nested
 * sequences which starts empty.
 */
package com.melderel.loader.smil;

@SuppressWarnings("javadoc")
public class MainSequence extends AbstractSequence {
	
	private NestedSequenceList nestedSequences;
	
	public MainSequence() {
		
		super();
		
		nestedSequences = new NestedSequenceList();
		
	}
	
	public NestedSequenceList getNestedSequences() {
		
		return nestedSequences;
		
	}

}

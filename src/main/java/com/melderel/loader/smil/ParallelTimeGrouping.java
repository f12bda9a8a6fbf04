/*
 * One parallel time group: it keeps the id, system-required string, audio data object and text
 * data object passed to the constructor, without null checks, plus a nested sequence list it
 * creates itself. Afterwards only that nested list can change, through the reference its getter
 * returns.
 */
package com.melderel.loader.smil;

@SuppressWarnings("javadoc")
public class ParallelTimeGrouping {

	private AudioDataObject audioDataObject;
	private String id;
	private NestedSequenceList nestedSequences;
	private String systemRequired;
	private TextDataObject textDataObject;
	
	public ParallelTimeGrouping(String groupId, String groupSystemRequired, AudioDataObject groupAudioDataObject, TextDataObject groupTextDataObject) {
		
		audioDataObject = groupAudioDataObject;
		id = groupId;
		// Created here rather than passed in, so every grouping starts with an empty, non-null
		// child list.
		nestedSequences = new NestedSequenceList();
		systemRequired = groupSystemRequired;
		textDataObject = groupTextDataObject;
		
	}
	
	public AudioDataObject getAudioDataObject() {
		
		return audioDataObject;
		
	}
	
	public String getID() {
		
		return id;
		
	}
	
	public NestedSequenceList getNestedSequences() {
		
		return nestedSequences;
		
	}
	
	public String getSystemRequired() {
		
		return systemRequired;
		
	}
	
	public TextDataObject getTextDataObject() {
		
		return textDataObject;
		
	}
	
}

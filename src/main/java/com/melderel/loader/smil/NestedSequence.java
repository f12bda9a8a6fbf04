/*
 * Sequence that adds its own audio data object list, starting empty, alongside the inherited
 * parallel time groupings.
 */
package com.melderel.loader.smil;

@SuppressWarnings("javadoc")
public class NestedSequence extends AbstractSequence {
	
	private AudioDataObjectList audioDataObjects;
	
	public NestedSequence() {
		
		super();
		
		audioDataObjects = new AudioDataObjectList();
		
	}
	
	public AudioDataObjectList getAudioDataObjects() {
		
		return audioDataObjects;
		
	}
	
}

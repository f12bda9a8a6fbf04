/*
 * Named ArrayList of audio data objects that adds no behaviour beyond the inherited list
 * operations.
 */
package com.melderel.loader.smil;

import java.util.ArrayList;

@SuppressWarnings("javadoc")
public class AudioDataObjectList extends ArrayList<AudioDataObject> {

	/**
	 * The serial version UID.
	 */
	private static final long serialVersionUID = 0L;

	public AudioDataObjectList() {
		
		super();
		
	}
	
}

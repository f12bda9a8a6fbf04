/*
 * Value holder pairing an audio file with a clip's begin and end values, stored exactly as given
 * with no check that begin precedes end, and never changed afterwards.
 */
package com.melderel.loader.smil;

import java.io.File;

@SuppressWarnings("javadoc")
public class AudioDataObject {

	private double clipBegin;
	private double clipEnd;
	private File file;
	
	public AudioDataObject(File file, double audioClipBegin, double audioClipEnd) {
		
		clipBegin = audioClipBegin;
		clipEnd = audioClipEnd;
		this.file = file;
		
	}
	
	public double getClipBegin() {
		
		return clipBegin;
		
	}
	
	public double getClipEnd() {
		
		return clipEnd;
		
	}
	
	public File getFile() {
		
		return file;
		
	}
	
}

/*
 * Pairs a text group id with a target resource; both are stored unchecked at construction and
 * never change, since no setters exist.
 */
package com.melderel.loader.smil;

import com.melderel.core.TargetResource;

@SuppressWarnings("javadoc")
public class TextDataObject {

	private String id;
	private TargetResource resource;
	
	public TextDataObject(String textDataGroupId, TargetResource textDataResource) {
		
		id = textDataGroupId;
		resource = textDataResource;
		
	}
	
	public String getID() {
		
		return id;
		
	}
	
	public TargetResource getResource() {
		
		return resource;
		
	}
	
}

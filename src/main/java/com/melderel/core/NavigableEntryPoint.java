package com.melderel.core;

/**
 * Common attributes and functionality of elements which provide a navigation
 * (Chapter, PageNumber).
 */

abstract class NavigableEntryPoint {

	// fields

	private String id;
	private String style;
	private String text;

	// constructor

	public NavigableEntryPoint(String id, String style, String text) {
		this.id = id;
		this.style = style;
		this.text = text;
		if (this.text.equals("")) {
			this.text = "-";
		}
	}

	// methods

	public String getID() {
		return id;
	}

	public String getStyle() {
		return style;
	}

	public String getText() {
		return text;
	}

	public String toLogString() {
		return String.format("[id=%s,style=%s,text=%s]", id, style, text);
	}

	@Override
	public String toString() {
		return getText();
	}
}

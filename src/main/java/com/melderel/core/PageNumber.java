package com.melderel.core;

/**
 * A page number entry point which refers to the chapter it belongs to.
 */

public class PageNumber extends NavigableEntryPoint {

	// fields

	private Chapter chapter;

	// constructor

	public PageNumber(String id, String style, String text, Chapter chapter) {
		super(id, style, text);
		this.chapter = chapter;
	}

	// methods

	public Chapter getChapter() {
		return chapter;
	}

	@Override
	public String toLogString() {
		return super.toLogString() + String.format("[chapter=%s]", chapter.getText());
	}
}

/*
 * Represents one navigable chapter entry. It adds a nesting level and a TargetResource to
 * NavigableEntryPoint's id, style and text, plus optional audio and HTML content that is filled in
 * after construction. hasAudio and hasText report whether those parts are set, and hasStream asks
 * the resource whether it is a URI. Equality depends on the ID alone, and toLogString extends the
 * parent's log line with these fields.
 */
package com.melderel.core;

import java.io.File;

public class Chapter extends NavigableEntryPoint {

	private File audioFile;
	private AudioPhraseList audioPhrases;
	private String format;
	private String generator;
	private HtmlDocument htmlDocument;
	private String identifier;
	private int index;
	private int level;
	private TargetResource resource;
	private String selector;
	private long timeInThisSmil;
	private long totalElapsedTime;

	/**
	 * Only level and resource are fixed here; everything else starts null, empty, 0 or -1, and
	 * index stays -1 until setIndex is called.
	 */
	public Chapter(String id, String style, String text, int level, TargetResource resource) {
		super(id, style, text);

		this.level = level;
		this.resource = resource;

		audioFile = null;
		// Created here and exposed only through getAudioPhrases with no setter, so callers add
		// phrases to this same instance.
		audioPhrases = new AudioPhraseList();
		format = "";
		generator = "";
		htmlDocument = null;
		identifier = "";
		index = -1;
		selector = "";
		timeInThisSmil = 0;
		totalElapsedTime = 0;
	}

	public File getAudioFile() {
		return audioFile;
	}

	public void setAudioFile(File value) {
		audioFile = value;
	}

	public boolean hasAudio() {

		if (audioFile != null) {
			return true;
		}

		return false;
	}

	public AudioPhraseList getAudioPhrases() {
		return audioPhrases;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String value) {
		format = value;
	}

	public String getGenerator() {
		return generator;
	}

	public void setGenerator(String value) {
		generator = value;
	}

	public HtmlDocument getHtmlDocument() {
		return htmlDocument;
	}

	public void setHtmlDocument(HtmlDocument value) {
		htmlDocument = value;
	}

	public boolean hasText() {

		if (htmlDocument != null) {
			return true;
		}

		return false;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String value) {
		identifier = value;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int value) {
		index = value;
	}

	public int getLevel() {
		return level;
	}

	public TargetResource getResource() {
		return resource;
	}

	public String getSelector() {
		return selector;
	}

	public void setSelector(String value) {
		selector = value;
	}

	public boolean hasStream() {

		// Dereferences resource, so a chapter built with a null resource throws here, and also in
		// toLogString, which calls this method.
		return resource.isURI();
	}

	public long getTimeInThisSmil() {
		return timeInThisSmil;
	}

	/**
	 * Values below 1 are ignored here and in setTotalElapsedTime, so both times stay 0 until a
	 * positive value is set and cannot be reset to 0.
	 */
	public void setTimeInThisSmil(long value) {

		if (value >= 1) {
			timeInThisSmil = value;
		}
	}

	public long getTotalElapsedTime() {
		return totalElapsedTime;
	}

	public void setTotalElapsedTime(long value) {

		if (value >= 1) {
			totalElapsedTime = value;
		}
	}

	/**
	 * Two chapters are equal when their getID() values match, whatever their level, resource or
	 * content.
	 */
	@Override
	public boolean equals(Object obj) {

		if (obj == null) {
			return false;
		}

		if (!(obj instanceof Chapter)) {
			return false;
		}

		Chapter anotherChapter = (Chapter) obj;

		return getID().equals(anotherChapter.getID());
	}

	@Override
	public String toLogString() {

		return super.toLogString() + String.format(
				"[format=%s,generator=%s,identifier=%s,index=%d,level=%d,resource=%s,timeInThisSmil=%d,totalElapsedTime=%d,hasAudio=%b,hasStream=%b,hasText=%b]",
				format, generator, identifier, index, level, resource, timeInThisSmil, totalElapsedTime, hasAudio(),
				hasStream(), hasText());
	}

}

package com.melderel.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to a book as the main window does (it selects the chapter it is told
 * and opens the book at the first chapter) and records what it is told.
 */
public class RecordingListener implements GetContentListener {

	public final List<String> events = new ArrayList<>();
	/**
	 * Stays -1 until the first pageInit.
	 */
	public int pageCount = -1;
	private final Book book;

	public RecordingListener(Book book) {
		this.book = book;
		// Registers itself, so it records from construction on.
		book.addContentListener(this);
	}

	public String last() {
		return events.get(events.size() - 1);
	}

	public void pageInit(int pageCount, int pageNum) {
		this.pageCount = pageCount;
		events.add("pages " + pageCount + " at " + pageNum);
	}

	public void pageTextChanged(String pageText, int pageCount, int pageNum) {
		events.add("page " + pageNum + " of " + pageCount + ": " + pageText);
	}

	public void phraseNumberChanged(int phraseCount, int phraseNum) {
		events.add("phrase " + phraseNum + " of " + phraseCount);
	}

	public void phraseNumberChanged(long position) {
		events.add("play from " + position);
	}

	public void chapterChanged(Chapter chapter) {
		// Selects the chapter before recording, as the main window does.
		book.setSelectedChapter(chapter);
		events.add("chapter " + chapter.getIndex());
	}

	public void chapterChanged(Chapter chapter, int pageCount, int pageNum) {
		// Records the chapter, then the page; the tests check this order.
		chapterChanged(chapter);
		events.add("page " + pageNum + " of " + pageCount);
	}

	public void rebuildChapterTree() {
		// A rebuilt tree opens the first chapter.
		book.gotoChapter(0);
	}
}

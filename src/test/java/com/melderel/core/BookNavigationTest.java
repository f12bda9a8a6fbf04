/*
 * Drives Book's chapter, page and phrase navigation and records each listener event as a string
 * through RecordingListener. Each step checks the latest event or the last two. The first test
 * walks the sample DAISY book. The second builds a one-chapter book with a two-page HtmlDocument
 * by hand and switches the text view.
 */
package com.melderel.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melderel.loader.Manufactory;
import com.melderel.loader.SampleBooks;
import com.melderel.persist.JwaMedium;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The chapter, page and phrase menus on an opened DAISY book (2 chapters, one
 * page in each, 2 phrases of 2 seconds in each).
 */
class BookNavigationTest {

	@TempDir
	File dir;

	@Test
	void chapterPageAndPhraseMenusMoveThroughTheBook() throws Exception {
		Book book = Manufactory.loadDocuments(SampleBooks.daisy202(dir), null, null);
		RecordingListener listener = new RecordingListener(book);
		// The first events appear only after done(0): the opened chapter, then a page count of 2
		// with position -1.
		book.done(0);
		assertEquals(List.of("chapter 0", "pages 2 at -1"), listener.events);

		book.nextChapter();
		assertEquals("chapter 1", listener.last());
		book.prevChapter();
		assertEquals("chapter 0", listener.last());
		book.lastChapter();
		assertEquals("chapter 1", listener.last());
		book.firstChapter();
		assertEquals("chapter 0", listener.last());
		assertTrue(book.gotoChapter(1));
		assertEquals(1, book.getChapterNumber());
		// Out-of-range indices return false and record no event, so the last event stays chapter
		// 1.
		assertFalse(book.gotoChapter(2));
		assertFalse(book.gotoChapter(-1));
		assertEquals("chapter 1", listener.last());

		// a page of the page list opens the chapter it lies in
		book.firstPage();
		assertEquals(List.of("chapter 0", "page 0 of 2"), tail(listener, 2));
		book.nextPage();
		assertEquals(List.of("chapter 1", "page 1 of 2"), tail(listener, 2));
		book.prevPage();
		assertEquals(List.of("chapter 0", "page 0 of 2"), tail(listener, 2));
		book.lastPage();
		assertEquals(List.of("chapter 1", "page 1 of 2"), tail(listener, 2));
		assertTrue(book.gotoPage(0));
		assertEquals(List.of("chapter 0", "page 0 of 2"), tail(listener, 2));
		assertFalse(book.gotoPage(2));
		assertFalse(book.gotoPage(-1));
		assertEquals(0, book.getPageNumber());

		// the player's position (whole seconds) selects the phrase, also the last one
		book.refreshPhrase(3);
		assertEquals("phrase 1 of 2", listener.last());
		// Phrase moves report a play position in seconds rather than a phrase event.
		book.prevPhrase();
		assertEquals("play from 0", listener.last());
		book.refreshPhrase(1);
		assertEquals("phrase 0 of 2", listener.last());
		book.nextPhrase();
		assertEquals("play from 2", listener.last());
		book.lastPhrase();
		assertEquals("play from 2", listener.last());
		book.firstPhrase();
		assertEquals("play from 0", listener.last());
		assertTrue(book.gotoPhrase(1));
		assertEquals("play from 2", listener.last());
		assertFalse(book.gotoPhrase(2));
		// Second 9 lies past the chapter's 4 seconds, so no phrase matches and -1 is reported.
		book.refreshPhrase(9);
		assertEquals("phrase -1 of 2", listener.last());
	}

	@Test
	void pagesOfOneDocumentArePagedOrShownComplete() throws Exception {
		String[] pages = { "<html><head><title>t</title></head><body><p>one</p></body></html>",
				"<html><head></head><body class=\"x\"><p>two</p></body></html>" };
		Book book = new Book(new JwaMedium());
		Chapter chapter = new Chapter("c1", "", "doc", 1, new TargetResource("doc.pdf", ""));
		chapter.setHtmlDocument(new HtmlDocument(pages));
		book.addChapter(chapter);
		RecordingListener listener = new RecordingListener(book);

		// For a chapter holding its own HtmlDocument, the position starts at 0 and page events
		// carry the page HTML.
		book.done(0);
		assertEquals("pages 2 at 0", listener.last());
		book.nextPage();
		assertEquals("page 1 of 2: " + pages[1], listener.last());
		assertEquals(pages[1], chapter.getHtmlDocument().getPage());
		assertFalse(book.gotoPage(2));
		book.firstPage();
		assertEquals("page 0 of 2: " + pages[0], listener.last());

		// View › Complete text and back while the chapter is open
		String complete = "<html><head><title>t</title></head><body><p>one</p><p>two</p></body></html>";
		book.setTextView(1);
		// The complete view keeps the first page's head and plain body tag, appends the second
		// body's content and reports zero pages.
		assertEquals(List.of("page 0 of 0: " + complete, "pages 0 at 0"), tail(listener, 2));
		book.setTextView(0);
		assertEquals(List.of("page 0 of 2: " + pages[0], "pages 2 at 0"), tail(listener, 2));

		// done(1) leaves the document in the complete view, so gotoPage fails.
		book.done(1);
		assertEquals("pages 0 at -1", listener.last());
		assertFalse(book.gotoPage(1));
		assertEquals("<html><head><title>t</title></head><body><p>one</p><p>two</p></body></html>",
				chapter.getHtmlDocument().getPage());
	}

	/**
	 * Returns a view of the last n events; n must not exceed the number recorded.
	 */
	private static List<String> tail(RecordingListener listener, int n) {
		return listener.events.subList(listener.events.size() - n, listener.events.size());
	}
}

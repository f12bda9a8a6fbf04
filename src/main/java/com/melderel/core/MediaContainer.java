/*
 * Holds a loaded medium's chapters, page-number entries and the reader's current page and phrase,
 * and turns navigation calls into events for registered content listeners. The chapter navigation
 * methods only fire chapterChanged and never change selectedChapter, which is set from outside
 * through setSelectedChapter. Pages come from the page-number list when it holds entries,
 * otherwise from the selected chapter's HTML document paging. done must run after content is
 * added, since it sets the pageCount and pageNum that page navigation relies on.
 */
package com.melderel.core;

import com.melderel.persist.JwaMedium;

import java.util.ArrayList;
import java.util.List;

abstract class MediaContainer {

	/**
	 * Created in the constructor; each fire method calls the listeners in registration order.
	 */
	private List<GetContentListener> listeners;

	public void addContentListener(GetContentListener listener) {
		listeners.add(listener);
	}

	public void removeContentListener(GetContentListener listener) {
		listeners.remove(listener);
	}

	private void fireChapterChanged(Chapter chapter) {
		for (GetContentListener listener : listeners) {
			listener.chapterChanged(chapter);
		}
	}

	/**
	 * Sends the entry's owning chapter with the current pageCount and pageNum, so callers set
	 * pageNum before calling.
	 */
	private void fireChapterChanged(PageNumber page) {
		for (GetContentListener listener : listeners) {
			listener.chapterChanged(page.getChapter(), pageCount, pageNum);
		}
	}

	private void firePageInit() {
		for (GetContentListener listener : listeners) {
			listener.pageInit(pageCount, pageNum);
		}
	}

	private void firePageTextChanged(String text) {
		for (GetContentListener listener : listeners) {
			listener.pageTextChanged(text, pageCount, pageNum);
		}
	}

	/**
	 * Reports the selected chapter's phrase count and the index last found by refreshPhrase.
	 */
	private void firePhraseChanged() {
		for (GetContentListener listener : listeners) {
			listener.phraseNumberChanged(selectedChapter.getAudioPhrases()
					.size(), phraseNum);
		}
	}

	/**
	 * Sends the phrase's clip start as a position; phraseNum stays unchanged here, since only
	 * refreshPhrase sets it.
	 */
	private void firePhraseChanged(int phrase) {
		long pos = (long) selectedChapter.getAudioPhrases().get(phrase).getClipBegin();
		for (GetContentListener listener : listeners) {
			listener.phraseNumberChanged(pos);
		}
	}

	private void fireRebuildChapterTree() {
		for (GetContentListener listener : listeners) {
			listener.rebuildChapterTree();
		}
	}

	// fields

	private JwaMedium medium;
	private ChapterList chapters;
	private DocumentPool documentPool;
	/**
	 * A pageCount of 0 with a pageNum of -1 means no page is chosen; done and setTextView set
	 * both.
	 */
	private int pageCount;
	private int pageNum;
	private PageNumberList pageNumbers;
	private int phraseNum;
	private boolean firstOpen;
	private Chapter selectedChapter;

	// constructor

	public MediaContainer(JwaMedium loadedMedium) {
		chapters = new ChapterList();
		documentPool = new DocumentPool();
		firstOpen = true;
		medium = loadedMedium;
		pageCount = 0;
		pageNum = -1;
		pageNumbers = new PageNumberList();
		phraseNum = -1;
		selectedChapter = null;
		listeners = new ArrayList<GetContentListener>();
	}

	// methods

	public void addChapter(Chapter chapter) {
		// The index equals the chapter's position in the list, so nextChapter and prevChapter can
		// step by getIndex() plus or minus one.
		chapter.setIndex(chapters.size());
		chapters.add(chapter);
	}

	public void addPageNumber(PageNumber page) {
		pageNumbers.add(page);
	}

	/**
	 * When there are no page-number entries, a chapter must already be selected, because hasPages
	 * reads selectedChapter. With three entries, pageCount becomes 3 and pageNum stays -1 until a
	 * page is chosen. With document paging, textView 1 shows the whole text and leaves pageCount
	 * at 0; any other value starts paging at page 0.
	 */
	public void done(int textView) {
		fireRebuildChapterTree();
		firstOpen = false;
		pageCount = 0;
		pageNum = -1;
		if (!pageNumbers.isEmpty()) {
			pageCount = pageNumbers.size();
			firePageInit();
		} else if (hasPages()) {
			selectedChapter.getHtmlDocument().setShowComplete(textView == 1);
			if (!selectedChapter.getHtmlDocument().getShowComplete()) {
				pageCount = selectedChapter.getHtmlDocument().getPageCount();
				pageNum = 0;
				firePageInit();
			} else {
				firePageTextChanged(selectedChapter.getHtmlDocument().getPage());
				firePageInit();
			}
		} else {
			firePageInit();
		}
	}

	public void firstChapter() {
		fireChapterChanged(chapters.get(0));
	}

	public void firstPage() {
		pageNum = 0;
		if (!pageNumbers.isEmpty()) {
			fireChapterChanged(pageNumbers.get(pageNum));
		} else if (hasPages()) {
			firePageTextChanged(selectedChapter.getHtmlDocument().getPage(
					pageNum));
		}
	}

	public void firstPhrase() {
		firePhraseChanged(0);
	}

	public int getChapterNumber() {
		return selectedChapter.getIndex();
	}

	public ChapterList getChapters() {
		return chapters;
	}

	public DocumentPool getDocumentPool() {
		return documentPool;
	}

	public JwaMedium getMedium() {
		return medium;
	}

	public int getPageNumber() {
		return pageNum;
	}

	public int getPhraseNumber() {
		return phraseNum;
	}

	public Chapter getSelectedChapter() {
		return selectedChapter;
	}

	public void setSelectedChapter(Chapter value) {
		selectedChapter = value;
	}

	// applies a changed text view (1 = complete text) to the open book, as done() does at opening
	public void setTextView(int textView) {
		if (pageNumbers.isEmpty() && hasPages()) {
			selectedChapter.getHtmlDocument().setShowComplete(textView == 1);
			pageCount = (textView == 1) ? 0 : selectedChapter.getHtmlDocument().getPageCount();
			// Turns the -1 that done leaves in complete-text mode into the first page.
			pageNum = Math.max(pageNum, 0);
			selectedChapter.getHtmlDocument().getPage(pageNum);
			firePageTextChanged(selectedChapter.getHtmlDocument().getPage());
			firePageInit();
		}
	}

	public boolean gotoChapter(int index) {
		if ((index >= 0) && (index < chapters.size())) {
			fireChapterChanged(chapters.get(index));
			return true;
		}
		return false;
	}

	public boolean gotoPage(int index) {
		// With pageCount 3, indexes 0 to 2 are accepted; 3 returns false and leaves pageNum as it
		// was.
		if ((index >= 0) && (index < pageCount)) {
			pageNum = index;
			if (!pageNumbers.isEmpty()) {
				fireChapterChanged(pageNumbers.get(pageNum));
			} else if (hasPages()) {
				firePageTextChanged(selectedChapter.getHtmlDocument().getPage(
						pageNum));
			}
			return true;
		}
		return false;
	}

	public boolean gotoPhrase(int index) {
		// Bounded by the selected chapter's phrase count, so a chapter must be selected.
		if ((index >= 0)
				&& (index < selectedChapter.getAudioPhrases().size())) {
			firePhraseChanged(index);
			return true;
		}
		return false;
	}

	public boolean hasPages() {
		if ((selectedChapter.hasText())
				&& (selectedChapter.getHtmlDocument().hasPages())) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isFirstOpen() {
		return firstOpen;
	}

	public boolean isMediumAvailable() {
		if (medium != null) {
			return true;
		} else {
			return false;
		}
	}

	public void lastChapter() {
		// Needs at least one chapter; an empty list gives index -1.
		int index = chapters.size() - 1;
		fireChapterChanged(chapters.get(index));
	}

	public void lastPage() {
		pageNum = pageCount - 1;
		if (!pageNumbers.isEmpty()) {
			fireChapterChanged(pageNumbers.get(pageNum));
		} else if (hasPages()) {
			firePageTextChanged(selectedChapter.getHtmlDocument().getPage(
					pageNum));
		}
	}

	public void lastPhrase() {
		firePhraseChanged(selectedChapter.getAudioPhrases().size() - 1);
	}

	public void nextChapter() {
		// The selected chapter must not be the last one, or the index falls outside the list.
		int index = selectedChapter.getIndex() + 1;
		fireChapterChanged(chapters.get(index));
	}

	public void nextPage() {
		// Unlike gotoPage, this has no range check, so pageNum must be below pageCount - 1 before
		// the call.
		pageNum++;
		if (!pageNumbers.isEmpty()) {
			fireChapterChanged(pageNumbers.get(pageNum));
		} else if (hasPages()) {
			firePageTextChanged(selectedChapter.getHtmlDocument().getPage(
					pageNum));
		}
	}

	public void nextPhrase() {
		firePhraseChanged(phraseNum + 1);
	}

	public void prevChapter() {
		int index = selectedChapter.getIndex() - 1;
		fireChapterChanged(chapters.get(index));
	}

	public void prevPage() {
		// pageNum must be above 0 before the call, since there is no range check here.
		pageNum--;
		if (!pageNumbers.isEmpty()) {
			fireChapterChanged(pageNumbers.get(pageNum));
		} else if (hasPages()) {
			firePageTextChanged(selectedChapter.getHtmlDocument().getPage(
					pageNum));
		}
	}

	public void prevPhrase() {
		firePhraseChanged(phraseNum - 1);
	}

	public void refreshPhrase(long audioPosition) {
		// Maps a playback position to a phrase index, then reports it with the phrase count.
		phraseNum = selectedChapter.getAudioPhrases().findPhraseByPosition(
				audioPosition);
		firePhraseChanged();
	}

}

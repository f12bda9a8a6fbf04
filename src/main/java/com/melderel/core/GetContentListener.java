/*
 * Callbacks for content progress: page setup and text changes, phrase position by index or by
 * position, chapter changes and chapter tree rebuilds.
 */
package com.melderel.core;

public interface GetContentListener {

	public void pageInit(int pageCount, int pageNum);

	public void pageTextChanged(String pageText, int pageCount, int pageNum);

	public void phraseNumberChanged(int phraseCount, int phraseNum);

	public void phraseNumberChanged(long position);

	public void chapterChanged(Chapter chapter);

	public void chapterChanged(Chapter chapter, int pageCount, int pageNum);

	public void rebuildChapterTree();
}

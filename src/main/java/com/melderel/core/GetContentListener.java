package com.melderel.core;

public interface GetContentListener {

	public void pageInit(int numberPages, int phraseCount);

	public void pageTextChanged(String pageText, int phraseCount, int index);

	public void phraseNumberChanged(int phraseNumber, int phraseCount);

	public void phraseNumberChanged(long position);

	public void chapterChanged(Chapter chapter);

	public void chapterChanged(Chapter chapter, int phraseNumber, int phraseCount);

	public void rebuildChapterTree();
}

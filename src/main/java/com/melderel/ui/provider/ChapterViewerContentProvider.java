/*
 * Builds a chapter tree from the input book's flat chapter list, where each chapter carries a
 * nesting level.
 */
package com.melderel.ui.provider;

import com.melderel.core.Book;
import com.melderel.core.Chapter;
import com.melderel.core.ChapterList;

public class ChapterViewerContentProvider extends AbstractTreeContentProvider {

	@Override
	public Object[] getChildren(Object parentElement) {
		Book book = (Book)viewer.getInput();
		ChapterList sublist = new ChapterList();

		// The book node gets every level-1 chapter as a child.
		if(parentElement instanceof Book) {
			for(Chapter chapter : book.getChapters()) {
				if(chapter.getLevel() == 1) {
					sublist.add(chapter);
				}
			}
		} else if(parentElement instanceof Chapter) {
			Chapter chapter = (Chapter)parentElement;
			int i = book.getChapters().indexOf(chapter);

			if(i != -1) {
				// Scans forward from the chapter, taking entries exactly one level deeper,
				// skipping deeper ones and stopping at the first entry at the same or a shallower
				// level; for levels 1,2,3,2,1 the first chapter's children are the second and
				// fourth entries.
				for(int j = i + 1; j < book.getChapters().size(); j++) {
					if(book.getChapters().get(j).getLevel() == chapter.getLevel() + 1) {
						sublist.add(book.getChapters().get(j));
					} else if(book.getChapters().get(j).getLevel() <= chapter.getLevel()) {
						break;
					}
				}
			}
		}

		return sublist.toArray();
	}

}

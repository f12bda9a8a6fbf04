/*
 * Loads a single file as a one-chapter book: it builds chapter 1 backed by the file, then takes
 * its HTML document from the book's document pool, keyed by file name, creating it if absent, and
 * finally sets flat book statistics.
 */
package com.melderel.loader;

import com.melderel.core.Book;
import com.melderel.core.Chapter;
import com.melderel.core.HtmlDocument;
import com.melderel.core.TargetResource;
import com.melderel.media.MediaControlInterface;

import java.io.File;
import java.util.logging.Logger;

import shared.util.FileHelper;

class TextLoader extends Loader
{
	private static final Logger log = Logger.getLogger(TextLoader.class.getName());	
	
	public TextLoader(Book book, MediaControlInterface mediaControl)
	{
		super(book, mediaControl);
	}
	
	@Override
	public void load(File file) throws Exception
	{
		// Zu jedem Book gibt es mindestens ein Chapter
		TargetResource resource = new TargetResource(file.getName(), "");
		Chapter newChapter = new Chapter(generateRegionNumber(1), "", FileHelper.getFilenameWithoutExtension(file), 1, resource);
						
		book.addChapter(newChapter);
		
		log.info("chapter=" + newChapter.toLogString());
		
		String key = newChapter.getResource().getName();
		// Checking the pool first lets a document already stored under the same file name be
		// shared instead of created again.
		HtmlDocument hdoc = book.getDocumentPool().get(key);
		
		if (hdoc == null) 
		{									
			hdoc = createHtmlDocument(file);

			book.getDocumentPool().put(key, hdoc);
		} 
		
		newChapter.setHtmlDocument(hdoc);		
		
		book.setDepth(1);
		book.setFiles(1);
		// Size is counted in whole kilobytes and truncated, so a 2047-byte file gives 1.
		book.setKByteSize((int) (file.length() / 1024));
		book.setRevisionDate(FileHelper.formatLastModified(file));
		book.setTocItems(1);
	}
}

/*
 * Loads an EPUB archive into a Book. It finds the first .opf entry, lets OPFLoader parse it to
 * learn the NCX path, then lets NCXLoader fill the book's chapters. Each chapter's resource is
 * resolved against the NCX folder and turned into an HtmlDocument, cached in the book's document
 * pool by resource name so chapters sharing a file share one document and count its bytes once.
 * Files ending in _split_000.html are joined with their numbered continuations, and the summed
 * entry sizes give the book's size in kilobytes.
 */
package com.melderel.loader;

import com.melderel.converter.Converter;
import com.melderel.core.Book;
import com.melderel.core.Chapter;
import com.melderel.core.HtmlDocument;
import com.melderel.media.MediaControlInterface;
import com.melderel.util.CharsetUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class EPUBLoader extends Loader
{
	private static final Logger log = Logger.getLogger(EPUBLoader.class.getName());
	

	public EPUBLoader(Book book, MediaControlInterface mediaControl)
	{
		super(book, mediaControl);
	}
	
	public void load(File file) throws Exception
	{
		// Entry names are decoded with the IBM437 code page; try-with-resources closes the archive
		// on every exit, including thrown exceptions.
		try (ZipFile zipFile = new ZipFile(file, Charset.forName("IBM437")))
		{
			ZipEntry opfEntry = null;
			ZipEntry entry;
			String fileName;
			ZipEntry ncxEntry;
			
			Enumeration<? extends ZipEntry> enu = zipFile.entries();
			while (enu.hasMoreElements())
			{
				entry = enu.nextElement();
				// The match ignores case and stops at the first .opf entry found.
				if (entry.getName().toLowerCase().endsWith(".opf"))
				{
					opfEntry = entry;
					break;
				}
			}
			if (opfEntry == null)
				throw new FileNotFoundException("OPF entry not found.");
			
			log.info(new StringBuilder("fileName=").append(opfEntry.getName()).toString());
			OPFLoader opfLoader = new OPFLoader(book, mediaControl);
			opfLoader.load(zipFile.getInputStream(opfEntry));
			
			// The NCX path from the OPF is relative to the OPF entry's own folder.
			fileName = buildZipEntryName(opfEntry, opfLoader.getNcxFile());
			log.info(new StringBuilder("fileName=").append(fileName).toString());
			ncxEntry = zipFile.getEntry(fileName);
			if (ncxEntry == null)
				throw new FileNotFoundException("NCX entry not found.");
			
			NCXLoader ncxLoader = new NCXLoader(book, mediaControl);
			ncxLoader.load(zipFile.getInputStream(ncxEntry));
			
			long bytes = 0;
			for (Chapter chapter : book.getChapters())
			{
				// Chapter resources are relative to the NCX entry's folder, not the OPF's.
				fileName = buildZipEntryName(ncxEntry, chapter.getResource().getName());
				log.info(new StringBuilder("fileName=").append(fileName).toString());
				entry = zipFile.getEntry(fileName);
				if (entry == null)
					throw new FileNotFoundException("ZIP entry not found.");
				
				String key = chapter.getResource().getName();
				HtmlDocument hdoc = book.getDocumentPool().get(key);
				if (hdoc == null)
				{
					if (key.matches("(?i)^.+_split_000\\.html$"))
					{
						// holder so that mergeChunks can report the summed size back
						long[] chunkSize = { 0L };
						// Turns e.g. "OEBPS/ch_split_000.html" into "OEBPS/ch_split_%03d.html", so
						// i=1 in mergeChunks asks for "OEBPS/ch_split_001.html".
						String pattern = fileName.replaceFirst("(?i)(_split_)000(\\.html)$", "$1%03d$2");
						hdoc = mergeChunks(zipFile, entry, pattern, chunkSize);
						bytes += chunkSize[0];
					}
					else
					{
						hdoc = createHtmlDocument(zipFile.getInputStream(entry));
						bytes += entry.getSize();
					}
					book.getDocumentPool().put(key, hdoc);
				}
				chapter.setHtmlDocument(hdoc);
				chapter.setSelector(chapter.getResource().getAnchor());
			}
			// Integer division truncates, e.g. 2600000 bytes become 2539 KB.
			book.setKByteSize((int)(bytes / 1024L));
		}
	}
	
	private String buildZipEntryName(ZipEntry zipEntry, String fileName) throws UnsupportedEncodingException
	{
		// For an entry at the archive root the parent is null and the result is just fileName.
		File temp = new File(zipEntry.getName());
		temp = new File(temp.getParentFile(), fileName);
		// a "+" in a file name stands for itself, not for a space
		return URLDecoder.decode(temp.toString().replaceAll("\\\\", "/").replace("+", "%2B"), CharsetUtils.DEFAULT.name());
	}
	
	private HtmlDocument mergeChunks(ZipFile zipFile, ZipEntry firstEntry, String splitPattern, long[] totalSize) throws Exception
	{
		ZipEntry zipEntry;
		StringBuilder builder = new StringBuilder();
		Converter converter = new Converter();
		
		// Only the first string of each conversion result is kept.
		builder.append(converter.toHTML(zipFile.getInputStream(firstEntry))[0]);
		totalSize[0] += firstEntry.getSize();
		// Continuations are read from 001 upward and stop at the first missing number, so a gap
		// hides all later chunks; at most 999 are joined.
		for (int i=1; i<=999; i++)
		{
			zipEntry = zipFile.getEntry(String.format(splitPattern, i));
			if (zipEntry != null)
			{
				builder.append(converter.toHTML(zipFile.getInputStream(zipEntry))[0]);
				totalSize[0] += zipEntry.getSize();
			}
			else
			{
				break;
			}
		}
		String[] pages = { builder.toString() };
		return new HtmlDocument(pages);
	}
}

/*
 * Opens a medium as a Book. It resolves the file path, checks the stored checksum, picks a loader
 * by medium type and runs it, then logs the keys of the loaded document pool. loadRadio instead
 * builds a one-chapter book whose resource is the medium's URI.
 */
package com.melderel.loader;

import com.melderel.core.Book;
import com.melderel.core.Chapter;
import com.melderel.core.TargetResource;
import com.melderel.data.SupportedFormats;
import com.melderel.data.UserCatalog;
import com.melderel.i18n.I18nModule;
import com.melderel.media.MediaControlInterface;
import com.melderel.persist.JwaMedium;
import com.melderel.util.ChecksumGenerator;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.logging.Logger;

import shared.util.OSUtils;

public class Manufactory
{
	private static final Logger log = Logger.getLogger(Manufactory.class.getName());
	
	
	private Manufactory()
	{}
	
	public static Book loadDocuments(JwaMedium medium, UserCatalog catalog, MediaControlInterface mediaControl) throws IOException
	{
		File file = medium.getFile();
		if (OSUtils.isWindows())
		{
			String name = file.toString();
			// On Windows, a path starting with the separator has no drive, so the first two
			// characters of the media folder path, for example "C:", are put in front.
			if (name.startsWith(File.separator))
			{
				name = catalog.getMediaFolder().toString().substring(0, 2) + name;
				file = new File(name);
			}
		}
		
		log.info(new StringBuilder("loadDocuments=").append(file).toString());
		
		if (file.exists())
		{
			ChecksumGenerator generator = new ChecksumGenerator();
			// Complex media are checksummed over their parent folder, and single-file media over
			// the file itself.
			if (medium.getType().isComplex())
			{
				if (generator.isNotEqual(file.getParentFile(), medium.getChecksum()))
					throw new IOException(I18nModule.getString("manufact_checksum_error"));
			}
			else
			{
				if (generator.isNotEqual(file, medium.getChecksum()))
					throw new IOException(I18nModule.getString("manufact_checksum_error"));
			}
		}
		else
		{
			throw new IOException(String.format(I18nModule.getString("file_not_found"), file));
		}
		
		Book book = new Book(medium);
		// If no type check matches, this stays null, load then throws, and the catch below reports
		// an open error.
		Loader loader = null;
		
		if (medium.getType().isDaisy())
		{
			// Daisy media use the NCC loader when the file is an NCC file, and the OPF loader
			// otherwise.
			if (SupportedFormats.isNCC(file))
			{
				loader = new NCCLoader(book, mediaControl);
			}
			else
			{
				loader = new OPFLoader(book, mediaControl);
			}
		}
		else if (medium.getType().isEbook())
		{
			loader = new EPUBLoader(book, mediaControl);
		}
		else if (medium.getType().isAudio())
		{
			loader = new AudioLoader(book, mediaControl);
		}
		else if (medium.getType().isText())
		{
			loader = new TextLoader(book, mediaControl);
		}
		
		try
		{
			loader.load(file);
			// A loader that leaves the title empty gets the medium's text as the title.
			if (book.getTitle().equals(""))
				book.setTitle(medium.getText());
		}
		catch(Exception ex)
		{
			log.severe(ex.toString());
			// The cause is only logged, and callers see a localized message.
			throw new IOException(I18nModule.getString("manufact_open_error"));
		}
		
		Set<String> keySet = book.getDocumentPool().keySet();
		log.info(new StringBuilder("pool.count=").append(keySet.size()).toString());
		int counter = 1;
		for (String key : keySet)
			log.info(new StringBuilder("entry").append(counter++).append("=").append(key).toString());
		
		return book;
	}
	
	public static Book loadRadio(JwaMedium medium)
	{
		Book book = new Book(medium);
		TargetResource resource = new TargetResource(medium.getURI().toString(), "", true);
		// Uses the same id format as generateRegionNumber(1), which is rgn_cnt_0001.
		Chapter newChapter = new Chapter(String.format("rgn_cnt_%04d", 1), "", medium.getText(), 1, resource);
		book.addChapter(newChapter);
		book.setDepth(1);
		book.setFiles(1);
		book.setTitle(medium.getText());
		book.setTocItems(1);
		return book;
	}
}

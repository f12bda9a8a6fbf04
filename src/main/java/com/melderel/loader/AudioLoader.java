/*
 * Builds a book from a folder of audio files, making each sibling of the chosen file that shares
 * its extension one chapter, in sorted order. Track durations from the media control give each
 * chapter its length and its start offset. Once the loop ends, the counts, size, revision date and
 * total time are written to the book.
 */
package com.melderel.loader;

import com.melderel.core.Book;
import com.melderel.core.Chapter;
import com.melderel.core.TargetResource;
import com.melderel.media.MediaControlInterface;
import com.melderel.media.PlayerException;
import com.melderel.media.TrackInfo;
import com.melderel.util.FileComparator;
import com.melderel.util.FilterClass;

import java.io.File;
import java.util.Arrays;
import java.util.logging.Logger;

import shared.util.FileHelper;

class AudioLoader extends Loader
{
	private static final Logger log = Logger.getLogger(AudioLoader.class.getName());
	
	
	public AudioLoader(Book book, MediaControlInterface mediaControl)
	{
		super(book, mediaControl);
	}
	
	public void load(File file) throws Exception
	{
		File parent = file.getParentFile();
		
		long bytes = 0;
		long time = 0;
		File[] entries = parent.listFiles(new FilterClass.ExtensionEqualFilter(file));
		Arrays.sort(entries, new FileComparator());
		for (int i=0; i<entries.length; i++)
		{
			File entry = entries[i];
			bytes += entry.length();
			TargetResource resource = new TargetResource(entry.getName(), "");
			// Region ids are 1-based, so the first entry gets rgn_cnt_0001.
			Chapter newChapter = new Chapter(generateRegionNumber(i+1), "", FileHelper.getFilenameWithoutExtension(entry), 1, resource);
			book.addChapter(newChapter);
			log.info(new StringBuilder("chapter=").append(newChapter.toLogString()).toString());
			newChapter.setAudioFile(entry);
			try
			{
				
				TrackInfo ti = mediaControl.getTrackInfo(entry.toString());
				newChapter.setTimeInThisSmil(ti.getTime());
				// The start offset is the sum of the earlier tracks, so tracks of 10 and 20 start
				// at 0 and 10.
				newChapter.setTotalElapsedTime(time);
				time += ti.getTime();
			}
			catch(PlayerException ex)
			{
				log.severe(ex.toString());
			}
		}
		
		book.setDepth(1);
		book.setFiles(book.getChapters().size());
		book.setKByteSize((int)(bytes / 1024L));
		book.setRevisionDate(FileHelper.formatLastModified(parent));
		book.setTocItems(book.getChapters().size());
		book.setTotalTime(time);
	}
}

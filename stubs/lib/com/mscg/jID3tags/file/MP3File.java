/*
 * Stands in for jID3tags (com.mscg.jID3tags.file.MP3File), which no registry serves: title, artist and album of an
 * MP3 file from its ID3v2 tag, else its ID3v1 tag, read through mp3agic. A value is null where no tag has it; a file
 * that can't be read or has no tag gives null everywhere (the original never throws).
 */
package com.mscg.jID3tags.file;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v1Tag;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v2TagFactory;

import java.io.File;
import java.io.RandomAccessFile;

public class MP3File
{
	private ID3v2 v2;
	private ID3v1 v1;

	public MP3File(File file)
	{
		try (RandomAccessFile in = new RandomAccessFile(file, "r"))
		{
			byte[] header = new byte[10];
			if (in.length() >= 10 && in.read(header) == 10 && header[0] == 'I' && header[1] == 'D' && header[2] == '3')
			{
				// syncsafe size of the tag after its header, plus a footer if flagged
				int size = (header[6] & 0x7f) << 21 | (header[7] & 0x7f) << 14 | (header[8] & 0x7f) << 7 | (header[9] & 0x7f);
				byte[] tag = new byte[10 + size + ((header[5] & 0x10) != 0 ? 10 : 0)];
				in.seek(0);
				in.readFully(tag);
				v2 = ID3v2TagFactory.createTag(tag);
			}
		}
		catch (Exception ex)
		{
			v2 = null;
		}
		try (RandomAccessFile in = new RandomAccessFile(file, "r"))
		{
			if (in.length() >= ID3v1Tag.TAG_LENGTH)
			{
				byte[] tag = new byte[ID3v1Tag.TAG_LENGTH];
				in.seek(in.length() - tag.length);
				in.readFully(tag);
				v1 = new ID3v1Tag(tag);
			}
		}
		catch (Exception ex)
		{
			v1 = null;
		}
	}

	public String getTitle()
	{
		if (v2 != null && v2.getTitle() != null)
		{
			return v2.getTitle();
		}
		return v1 == null ? null : v1.getTitle();
	}

	public String getArtist()
	{
		if (v2 != null && v2.getArtist() != null)
		{
			return v2.getArtist();
		}
		if (v2 != null && v2.getAlbumArtist() != null)
		{
			return v2.getAlbumArtist();
		}
		return v1 == null ? null : v1.getArtist();
	}

	public String getAlbum()
	{
		if (v2 != null && v2.getAlbum() != null)
		{
			return v2.getAlbum();
		}
		return v1 == null ? null : v1.getAlbum();
	}
}

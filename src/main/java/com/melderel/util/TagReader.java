/*
 * Builds an "author - title" label from DAISY metadata or from MP3 tags. For DAISY, dc:title and
 * dc:creator meta lines are read up to the end of the head section. For MP3, the album (or else
 * the track title) and the artist come from the ID3 tags. In both readers a lone dash counts as
 * empty, and a missing author leaves just the title.
 */
package com.melderel.util;

import com.mscg.jID3tags.file.MP3File;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TagReader {

	private TagReader() {
		// Hide
	}

	public static String readDaisy(File file) {
		String title = "";
		String author = "";

		// Each tag must sit on one line with name before content, and the pattern must match the
		// whole line.
		Pattern titlePattern = Pattern.compile("^.*?name=\"dc:title\" content=\"(.+?)\".*?$", Pattern.CASE_INSENSITIVE);
		Pattern authorPattern = Pattern.compile("^.*?name=\"dc:creator\" content=\"(.+?)\".*?$", Pattern.CASE_INSENSITIVE);
		Charset charset;
		try {
			charset = CharsetUtils.proberCharset(file);

			// The file is decoded with the probed charset, so non-UTF-8 files still match.
			try(BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset))) {
				String line;
				while((line = reader.readLine()) != null) {
					line = line.trim();
					// The scan stops only when </head> stands alone on a line after trimming;
					// later matches overwrite earlier ones.
					if(line.equalsIgnoreCase("</head>")) {
						break;
					}

					Matcher m = titlePattern.matcher(line);
					if(m.matches()) {
						title = m.group(1).trim();
					}

					m = authorPattern.matcher(line);
					if(m.matches()) {
						author = m.group(1).trim();
					}
				}
			}
		} catch(IOException e) {
			// NOP
		}

		// A lone dash counts as missing
		if(title.equals("-")) title = "";
		if(author.equals("-")) author = "";

		// Author "Author" and title "Title" give "Author - Title"; an empty author gives "Title".
		return author.equals("") ? title : author + " - " + title;
	}

	public static String readMp3(File file) {
		String title = "";
		String author = "";

		MP3File mp3 = new MP3File(file);
		if(mp3 != null) {
			// The album is preferred as the title, and the track title is used only when there is
			// no album.
			String temp = mp3.getAlbum();
			if(temp != null) {
				title = temp.trim();
			} else {
				temp = mp3.getTitle();
				if(temp != null) {
					title = temp.trim();
				}
			}
			temp = mp3.getArtist();
			if(temp != null) {
				author = temp.trim();
			}
		}

		// A lone dash counts as missing
		if(title.equals("-")) title = "";
		if(author.equals("-")) author = "";

		return author.equals("") ? title : author + " - " + title;
	}
}

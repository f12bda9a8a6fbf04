/*
 * Builds small MP3 files in a temporary folder with chosen ID3v2 and ID3v1 tags and checks the
 * name TagReader.readMp3 derives from them: artist, a dash, then album, falling back to the title
 * and to the v1 tag, and empty text for untagged or missing files.
 */
package com.melderel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mpatric.mp3agic.ID3v1Tag;
import com.mpatric.mp3agic.ID3v24Tag;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TagReaderTest {

	@TempDir
	Path dir;

	/** Silent MPEG-1 Layer III frames between the tags. */
	private File mp3(String name, byte[] v2, byte[] v1) throws Exception {
		// The file is the v2 tag bytes, then ten 417-byte frames, then the v1 tag bytes; either
		// tag may be an empty array.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(v2);
		for (int i = 0; i < 10; i++) {
			byte[] frame = new byte[417];
			frame[0] = (byte) 0xFF;
			frame[1] = (byte) 0xFB;
			frame[2] = (byte) 0x90;
			out.write(frame);
		}
		out.write(v1);
		return Files.write(dir.resolve(name), out.toByteArray()).toFile();
	}

	@Test
	void importNamesAnMp3BookAfterItsTags() throws Exception {
		ID3v24Tag v2 = new ID3v24Tag();
		v2.setTitle("Kapitel 1");
		v2.setAlbumArtist("Autorin Ä");
		v2.setAlbum("Das Buch");
		assertEquals("Autorin Ä - Das Buch", TagReader.readMp3(mp3("v2.mp3", v2.toBytes(), new byte[0])));

		// no album in any tag: the title; no v2 tag: the v1 tag
		ID3v24Tag noAlbum = new ID3v24Tag();
		noAlbum.setTitle("Kapitel 1");
		noAlbum.setArtist("Autorin Ä");
		assertEquals("Autorin Ä - Kapitel 1", TagReader.readMp3(mp3("noalbum.mp3", noAlbum.toBytes(), new byte[0])));
		ID3v1Tag v1 = new ID3v1Tag();
		v1.setTitle("T1");
		v1.setArtist("A1");
		v1.setAlbum("Alb1");
		assertEquals("A1 - Alb1", TagReader.readMp3(mp3("v1.mp3", new byte[0], v1.toBytes())));

		// A file holding only frames has neither tag, and a file that doesn't exist also gives
		// empty text rather than an exception.
		assertEquals("", TagReader.readMp3(mp3("none.mp3", new byte[0], new byte[0])));
		assertEquals("", TagReader.readMp3(dir.resolve("missing.mp3").toFile()));
	}

}

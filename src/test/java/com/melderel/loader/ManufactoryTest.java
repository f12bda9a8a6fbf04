/*
 * Opens books written by SampleBooks through Manufactory.loadDocuments, or loadRadio, and checks
 * title, creator, chapter outline, page count, audio phrases and text. It covers DAISY 2.02, DAISY
 * 3, EPUB, a folder of audio files, plain text and RTF, plus a radio stream and a book whose files
 * changed after import. Several tests rewrite one sample file and reload it through a new medium
 * to check a single parsing case. outline and pageCount turn a book into values that are easy to
 * compare.
 */
package com.melderel.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melderel.core.Book;
import com.melderel.core.Chapter;
import com.melderel.core.RecordingListener;
import com.melderel.data.SupportedFormats;
import com.melderel.i18n.I18nModule;
import com.melderel.media.MediaPlayer;
import com.melderel.persist.JwaMedium;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.util.stream.Collectors;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Opening a book of each format as the window does it (Melderel.openBook).
 */
class ManufactoryTest {

	/**
	 * A new folder for each test; the SampleBooks helpers write every book into it.
	 */
	@TempDir
	File dir;

	@Test
	void daisy202BookOpensWithChaptersPagesAndPhrases() throws Exception {
		// No player is passed here. The times checked below match the ones written in the ncc and
		// SMIL metadata (total 0:00:06, and 0:00:04 elapsed before the second file).
		Book book = Manufactory.loadDocuments(SampleBooks.daisy202(dir), null, null);

		assertEquals("Test & Book", book.getTitle());
		assertEquals("Smith & Jones", book.getCreator());
		assertEquals(6, book.getTotalTime());
		assertEquals("[Test Book 1, Chapter One 2]", outline(book));
		assertEquals(2, pageCount(book));
		Chapter second = book.getChapters().get(1);
		// The audio file and the two phrases, 0–2 s and 2–4 s, come from s0002.smil, the file that
		// the second heading's link points to.
		assertEquals(new File(dir, "a0002.mp3"), second.getAudioFile());
		assertEquals(2, second.getAudioPhrases().size());
		assertEquals(4, second.getTotalElapsedTime());
		// The selector is the heading id that the SMIL text reference points to in ncc.html.
		assertEquals("h2", second.getSelector());
		assertTrue(second.getHtmlDocument().getPage().contains("Chapter One"));
		// Both chapters take their text from ncc.html, so the pool holds that single document.
		assertEquals("[ncc.html]", book.getDocumentPool().keySet().toString());

		// a sequence of phrases directly in the body sequence
		SampleBooks.write(dir, "s0002.smil", Files.readString(new File(dir, "s0002.smil").toPath()).replace("</seq></body>",
				"<seq><audio src=\"a0002.mp3\" clip-begin=\"npt=4.000s\" clip-end=\"npt=5.000s\" /></seq></seq></body>"));
		// A new medium is needed because the checksum covers the rewritten file; the old medium
		// would be refused, as in changedDaisyBookIsRefused.
		second = Manufactory.loadDocuments(SampleBooks.medium(new File(dir, "ncc.html")), null, null).getChapters().get(1);
		assertEquals(3, second.getAudioPhrases().size());
		// The seq added directly inside the body seq gives a third phrase, starting at 4.0 s.
		assertEquals(4.0, second.getAudioPhrases().get(2).getClipBegin());

		// headings that skip a level twice in a row go down one level at a time
		SampleBooks.write(dir, "ncc.html", Files.readString(new File(dir, "ncc.html").toPath()).replace("h2>", "h3>")
				.replace("<h2 ", "<h3 ").replace("</span></body>", "</span><h5 id=\"h5\"><a href=\"s0002.smil#p4\">Section</a></h5></body>"));
		book = Manufactory.loadDocuments(SampleBooks.medium(new File(dir, "ncc.html")), null, null);
		// The replacements make the second heading an h3 after an h1 and add an h5 after it. The
		// levels still come out as 1, 2, 3, each heading one level below the one before it.
		assertEquals("[Test Book 1, Chapter One 2, Section 3]", outline(book));
	}

	@Test
	void daisy3BookOpensWithClockValuedClips() throws Exception {
		Book book = Manufactory.loadDocuments(SampleBooks.daisy3(dir), null, null);

		assertEquals("Daisy Three", book.getTitle());
		assertEquals("Ann Author", book.getCreator());
		assertEquals("[Part One 1, Section 2]", outline(book));
		assertEquals(1, pageCount(book));
		Chapter first = book.getChapters().get(0);
		assertEquals(2, first.getAudioPhrases().size());
		// Both clock forms are read: the full "0:00:02.500" gives 2.5, and the short "00:01.000"
		// in s2.smil gives 1.0 below.
		assertEquals(2.5, first.getAudioPhrases().get(1).getClipBegin());
		assertEquals(4.0, first.getAudioPhrases().get(1).getClipEnd());
		Chapter second = book.getChapters().get(1);
		assertEquals(1.0, second.getAudioPhrases().get(0).getClipBegin());
		// This is dtb:totalElapsedTime 0:00:04, taken from the head of s2.smil.
		assertEquals(4, second.getTotalElapsedTime());
		assertTrue(first.getHtmlDocument().getPage().contains("First words."));
		assertEquals("h2", second.getSelector());

		// a chapter split into chunks with upper-case names is joined from all of them
		SampleBooks.write(dir, "Text_SPLIT_000.HTML", "<html><body><p>Chunk one</p></body></html>");
		SampleBooks.write(dir, "Text_SPLIT_001.HTML", "<html><body><p>Chunk two</p></body></html>");
		// The second navPoint now points at the first chunk only; its text must still contain the
		// second chunk, even though the names are upper case.
		SampleBooks.write(dir, "book.ncx", Files.readString(new File(dir, "book.ncx").toPath()).replace("s2.smil#par3", "Text_SPLIT_000.HTML"));
		// The files changed, so a new medium with a new checksum is built before loading.
		String text = Manufactory.loadDocuments(SampleBooks.medium(new File(dir, "book.opf")), null, null).getChapters().get(1)
				.getHtmlDocument().getPage();
		assertTrue(text.contains("Chunk two"), text);
	}

	@Test
	void epubOpensWithNestedChapters() throws Exception {
		Book book = Manufactory.loadDocuments(SampleBooks.epub(dir), null, null);

		assertEquals("Epub Test", book.getTitle());
		assertEquals("Eve Writer", book.getCreator());
		// "One A" is nested inside "One" in the ncx, so it gets level 2 and the book's depth is 2.
		assertEquals("[One 1, One A 2, Two 1]", outline(book));
		assertEquals(2, book.getDepth());
		// The EPUB has no page list, so the window is told 0 pages.
		assertEquals(0, pageCount(book));
		// The selector is the fragment of "ch1.xhtml#a".
		assertEquals("a", book.getChapters().get(1).getSelector());
		// The "+" in "ch+2.xhtml" must stay a plus and not be read as a space, or this chapter's
		// text would not be found.
		assertTrue(book.getChapters().get(2).getHtmlDocument().getPage().contains("Second chapter text"));
		assertFalse(book.getChapters().get(0).hasAudio());
	}

	@Test
	void audioFolderOpensOneChapterPerFileWithTheLengthsThePlayerReads() throws Exception {
		wav("1 Intro.wav", 2);
		wav("2 Middle.wav", 3);
		wav("10 End.wav", 1);
		// A file that is not audio in the same folder must not become a chapter.
		SampleBooks.write(dir, "cover.txt", "not audio");
		MediaPlayer player = new MediaPlayer();
		try {
			// Opening one file of the folder opens every audio file beside it. The player is
			// passed because the lengths come from it, and it is disposed in finally.
			Book book = Manufactory.loadDocuments(SampleBooks.medium(new File(dir, "2 Middle.wav")), null, player);

			// The order is numeric (1, 2, 10), not by string (1, 10, 2), and each chapter's text
			// is its file name without the extension.
			assertEquals("[1 Intro 1, 2 Middle 1, 10 End 1]", outline(book));
			// 2 + 3 + 1 = 6 seconds in total. The last chapter starts after 2 + 3 = 5 seconds and
			// lasts 1 second.
			assertEquals(6, book.getTotalTime());
			Chapter last = book.getChapters().get(2);
			assertEquals(new File(dir, "10 End.wav"), last.getAudioFile());
			assertEquals(1, last.getTimeInThisSmil());
			assertEquals(5, last.getTotalElapsedTime());
			assertFalse(last.hasText());
		} finally {
			player.dispose();
		}
	}

	private void wav(String name, int seconds) throws Exception {
		// At 8000 frames a second with 2-byte mono frames, 2 seconds need 32000 zero bytes, which
		// is silence.
		AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
		byte[] silence = new byte[seconds * 8000 * format.getFrameSize()];
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(silence), format, seconds * 8000),
				AudioFileFormat.Type.WAVE, new File(dir, name));
	}

	@Test
	void plainTextOpensAsOneChapterWithEscapedText() throws Exception {
		SampleBooks.write(dir, "plain.txt", "a < b & c\nnext &amp; line");
		Book book = Manufactory.loadDocuments(SampleBooks.medium(new File(dir, "plain.txt")), null, null);

		// The title is the medium text that SampleBooks.medium sets, "Imported " followed by the
		// file name.
		assertEquals("Imported plain.txt", book.getTitle());
		assertEquals("[plain 1]", outline(book));
		String text = book.getChapters().get(0).getHtmlDocument().getPage();
		// The text is taken literally: "<" and "&" are escaped, a newline becomes <br/>, and an
		// existing "&amp;" is escaped again to "&amp;amp;".
		assertTrue(text.contains("a &lt; b &amp; c<br/>"), text);
		assertTrue(text.contains("next &amp;amp; line"), text);
	}

	@Test
	void richTextOpensWithItsFormatting() throws Exception {
		// A minimal RTF with a font table and a bold group; the loaded HTML must keep the bold as
		// <b>.
		SampleBooks.write(dir, "rich.rtf", "{\\rtf1\\ansi{\\fonttbl\\f0\\fswiss Helvetica;}\\f0\\pard Hello {\\b bold} RTF.\\par}");
		Book book = Manufactory.loadDocuments(SampleBooks.medium(new File(dir, "rich.rtf")), null, null);

		assertEquals("[rich 1]", outline(book));
		String text = book.getChapters().get(0).getHtmlDocument().getPage();
		assertTrue(text.contains("Hello") && text.contains("<b>bold</b>"), text);
	}

	@Test
	void radioOpensAsOneStreamChapter() throws Exception {
		JwaMedium medium = new JwaMedium();
		medium.setURI(new URI("http://127.0.0.1:8000/stream.mp3"));
		medium.setType(SupportedFormats.DocType.RADIO);
		medium.setText("Station");

		Book book = Manufactory.loadRadio(medium);

		Chapter chapter = book.getChapters().get(0);
		assertEquals("Station", book.getTitle());
		assertEquals("[Station 1]", outline(book));
		assertTrue(chapter.hasStream());
		// The stream chapter's resource is named by the stream URL.
		assertEquals("http://127.0.0.1:8000/stream.mp3", chapter.getResource().getName());
	}

	@Test
	void changedDaisyBookIsRefused() throws Exception {
		JwaMedium medium = SampleBooks.daisy202(dir);
		// Changing an audio file after the medium's checksum was made must make loading fail with
		// the localized checksum message.
		SampleBooks.write(dir, "a0002.mp3", "audio 2, now longer");

		IOException ex = assertThrows(IOException.class, () -> Manufactory.loadDocuments(medium, null, null));
		assertEquals(I18nModule.getString("manufact_checksum_error"), ex.getMessage());
	}

	/**
	 * Each chapter becomes "text level", for example "Chapter One 2", in book order.
	 */
	static String outline(Book book) {
		return book.getChapters().stream().map(c -> c.getText() + " " + c.getLevel()).collect(Collectors.toList())
				.toString();
	}

	// the page count the window gets when the book is shown
	static int pageCount(Book book) {
		// RecordingListener registers itself with the book in its constructor and stores the count
		// it gets in pageInit. The result stays -1 if done(0) leads to no pageInit call.
		RecordingListener listener = new RecordingListener(book);
		book.done(0);
		return listener.pageCount;
	}
}

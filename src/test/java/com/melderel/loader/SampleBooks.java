/*
 * Writes small books into a folder: DAISY 2.02 (an ncc file, two SMIL files and audio files),
 * DAISY 3 (opf, ncx, SMIL, dtbook and a stylesheet) and an EPUB 2 zip. medium then wraps a file in
 * a JwaMedium with its type and an MD5 checksum. For complex types the checksum covers every file
 * in the folder, so any later write there needs a new medium before loading. The audio files hold
 * a few words of text, not sound, so the DAISY loads in the tests pass no player.
 */
package com.melderel.loader;

import com.melderel.data.SupportedFormats;
import com.melderel.persist.JwaMedium;
import com.melderel.util.ChecksumGenerator;
import com.melderel.util.FilterClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes small books into a folder and makes a medium of them the way the
 * import dialog does (checksum over the files, type from the file name).
 */
public class SampleBooks {

	/**
	 * Only static helpers; no instances.
	 */
	private SampleBooks() {
	}

	/** DAISY 2.02: 2 chapters (levels 1, 2), 2 pages, 2 phrases each. */
	public static JwaMedium daisy202(File dir) throws Exception {
		// a UTF-8 BOM, an unescaped "&" and a <meta ...></meta> element: all
		// must be read
		write(dir, "ncc.html", "\uFEFF<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n"
				+ "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>T</title>\n"
				+ " <meta name=\"dc:title\" content=\"Test &amp; Book\"></meta>\n"
				+ " <meta name=\"dc:creator\" content=\"Smith & Jones\" />\n"
				+ " <meta name=\"ncc:totalTime\" content=\"0:00:06\" />\n"
				+ " <meta name=\"ncc:depth\" content=\"2\" /></head>\n"
				+ "<body><h1 class=\"title\" id=\"h1\"><a href=\"s0001.smil#p1\">Test Book</a></h1>\n"
				+ "<span class=\"page-normal\" id=\"pg1\"><a href=\"s0001.smil#p2\">1</a></span>\n"
				+ "<h2 id=\"h2\"><a href=\"s0002.smil#p3\">Chapter One</a></h2>\n"
				+ "<span class=\"page-normal\" id=\"pg2\"><a href=\"s0002.smil#p4\">2</a></span></body></html>");
		// The par numbers match the links in ncc.html: s0001.smil gets p1 and p2, and s0002.smil
		// gets p3 and p4. Each heading's SMIL also points back to its heading and to its page
		// span.
		write(dir, "s0001.smil", smil202("h1", "pg1", 1, "a0001.mp3", 0));
		write(dir, "s0002.smil", smil202("h2", "pg2", 3, "a0002.mp3", 4));
		// The checksum covers this content; changedDaisyBookIsRefused rewrites it to make the
		// check fail.
		write(dir, "a0001.mp3", "audio 1");
		write(dir, "a0002.mp3", "audio 2");
		return medium(new File(dir, "ncc.html"));
	}

	/**
	 * Builds one SMIL with two pars: the first shows the heading and plays 0–2 s, the second shows
	 * the page span and plays 2–4 s. Their ids are par and par + 1. elapsed is appended after
	 * "0:00:0", so it must be a single digit from 0 to 9.
	 */
	private static String smil202(String heading, String page, int par, String audio, int elapsed) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<smil><head>"
				+ "<meta name=\"ncc:totalElapsedTime\" content=\"0:00:0" + elapsed + "\" />"
				+ "<meta name=\"ncc:timeInThisSmil\" content=\"0:00:04\" /></head>\n"
				+ "<body><seq dur=\"4.0s\">\n"
				+ "<par endsync=\"last\" id=\"p" + par + "\"><text src=\"ncc.html#" + heading + "\" id=\"t" + par + "\" />"
				+ "<seq><audio src=\"" + audio + "\" clip-begin=\"npt=0.000s\" clip-end=\"npt=2.000s\" id=\"a" + par + "\" /></seq></par>\n"
				+ "<par endsync=\"last\" id=\"p" + (par + 1) + "\"><text src=\"ncc.html#" + page + "\" id=\"t" + (par + 1) + "\" />"
				+ "<seq><audio src=\"" + audio + "\" clip-begin=\"npt=2.000s\" clip-end=\"npt=4.000s\" id=\"a" + (par + 1) + "\" /></seq></par>\n"
				+ "</seq></body></smil>";
	}

	/** DAISY 3: 2 chapters (levels 1, 2), 1 page, SMIL 2 clock values. */
	public static JwaMedium daisy3(File dir) throws Exception {
		// The opf uses capitalised dc:Title and dc:Creator, keeps totalTime in x-metadata and
		// lists only itself and the ncx in its manifest.
		write(dir, "book.opf", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<package xmlns=\"http://openebook.org/namespaces/oeb-package/1.0/\"><metadata>"
				+ "<dc-metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:Title>Daisy Three</dc:Title>"
				+ "<dc:Creator>Ann Author</dc:Creator></dc-metadata>"
				+ "<x-metadata><meta name=\"dtb:totalTime\" content=\"0:00:06\" /></x-metadata></metadata>\n"
				+ "<manifest><item id=\"opf\" href=\"book.opf\" /><item id=\"ncx\" href=\"book.ncx\" /></manifest></package>");
		// pretty-printed, with a comment: the loaders address children by position
		write(dir, "book.ncx", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\">\n"
				+ "  <navMap>\n    <!-- table of contents -->\n"
				+ "    <navPoint id=\"n1\">\n      <navLabel>\n        <text>Part One</text>\n      </navLabel>\n"
				+ "      <content src=\"s1.smil#par1\" />\n"
				+ "      <navPoint id=\"n2\">\n        <navLabel><text>Section</text></navLabel>\n"
				+ "        <content src=\"s2.smil#par3\" />\n      </navPoint>\n"
				+ "    </navPoint>\n  </navMap>\n"
				+ "  <pageList>\n    <pageTarget id=\"pt1\">\n      <navLabel><text>1</text></navLabel>\n"
				+ "      <content src=\"s1.smil#par2\" />\n    </pageTarget>\n  </pageList>\n</ncx>");
		// A second par, par2, is inserted before the only closing seq of s1.smil. It is the page
		// list's target and plays 2.5–4.0 s of a1.mp3.
		write(dir, "s1.smil", smil3("par1", "h1", 0, "0:00:00.000", "0:00:02.500")
				.replace("</seq>", "<par id=\"par2\"><text src=\"book.xml#p1\" />"
						+ "<audio src=\"a1.mp3\" clipBegin=\"0:00:02.500\" clipEnd=\"0:00:04.000\" /></par></seq>"));
		// s2.smil uses the short clock form and records 4 seconds elapsed before it.
		write(dir, "s2.smil", smil3("par3", "h2", 4, "00:01.000", "00:02.000"));
		write(dir, "book.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<dtbook xmlns=\"http://www.daisy.org/z3986/2005/dtbook/\"><book><bodymatter><level1>"
				+ "<h1 id=\"h1\">Part One</h1><p id=\"p1\">First words.</p>"
				+ "<level2><h2 id=\"h2\">Section</h2><p>More words.</p></level2>"
				+ "</level1></bodymatter></book></dtbook>");
		// The stylesheet turns dtbook h1, h2 and p elements into HTML paragraphs that keep their
		// id, inside a body.
		write(dir, "daisyTransform.xsl", "<?xml version=\"1.0\"?>\n"
				+ "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\""
				+ " xmlns:d=\"http://www.daisy.org/z3986/2005/dtbook/\">"
				+ "<xsl:template match=\"/\"><html><body><xsl:apply-templates /></body></html></xsl:template>"
				+ "<xsl:template match=\"d:h1|d:h2|d:p\"><p id=\"{@id}\"><xsl:value-of select=\".\" /></p></xsl:template>"
				+ "</xsl:stylesheet>");
		write(dir, "a1.mp3", "audio 1");
		write(dir, "a2.mp3", "audio 2");
		return medium(new File(dir, "book.opf"));
	}

	private static String smil3(String par, String text, int elapsed, String begin, String end) {
		// Only the Section's SMIL (par3) plays a2.mp3; the others play a1.mp3.
		String audio = par.equals("par3") ? "a2.mp3" : "a1.mp3";
		// Each file gets one par inside the seq "mseq". elapsed follows "0:00:0" as in smil202, so
		// it must stay between 0 and 9.
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<smil xmlns=\"http://www.w3.org/2001/SMIL20/\"><head>"
				+ "<meta name=\"dtb:totalElapsedTime\" content=\"0:00:0" + elapsed + "\" /></head>\n"
				+ "<body><seq id=\"mseq\" dur=\"0:00:04\"><par id=\"" + par + "\"><text src=\"book.xml#" + text + "\" />"
				+ "<audio src=\"" + audio + "\" clipBegin=\"" + begin + "\" clipEnd=\"" + end + "\" /></par></seq></body></smil>";
	}

	/** EPUB 2: 3 chapters (the second one nested and in the file of the first; a "+" in the third's file name). */
	public static JwaMedium epub(File dir) throws Exception {
		File file = new File(dir, "test.epub");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			// The mimetype entry goes first and is stored uncompressed, as EPUB requires. A STORED
			// entry in ZipOutputStream needs its size and CRC set before putNextEntry, or writing
			// it fails.
			byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
			ZipEntry first = new ZipEntry("mimetype");
			first.setMethod(ZipEntry.STORED);
			first.setSize(mimetype.length);
			CRC32 crc = new CRC32();
			crc.update(mimetype);
			first.setCrc(crc.getValue());
			zip.putNextEntry(first);
			zip.write(mimetype);
			// The container points to OEBPS/content.opf, so the paths in the opf and the ncx are
			// relative to OEBPS.
			entry(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?>\n"
					+ "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
					+ "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\" />"
					+ "</rootfiles></container>");
			// Only ch1.xhtml and the ncx are in the manifest; ch+2.xhtml is reached only through
			// the ncx.
			entry(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
					+ "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">\n"
					+ "  <metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">\n"
					+ "    <dc:title>Epub Test</dc:title>\n    <dc:creator>Eve Writer</dc:creator>\n  </metadata>\n"
					+ "  <manifest>\n    <item id=\"ch1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\" />\n"
					+ "    <item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\" />\n  </manifest>\n"
					+ "</package>");
			// np2 is nested inside np1 and points into ch1.xhtml at fragment "a"; np3 names the
			// file with the "+".
			entry(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
					+ "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">\n<navMap>\n"
					+ "<navPoint id=\"np1\" playOrder=\"1\"><navLabel><text>One</text></navLabel><content src=\"ch1.xhtml\" />\n"
					+ "  <navPoint id=\"np2\" playOrder=\"2\"><navLabel><text>One A</text></navLabel><content src=\"ch1.xhtml#a\" /></navPoint>\n"
					+ "</navPoint>\n"
					+ "<navPoint id=\"np3\" playOrder=\"3\"><navLabel><text>Two</text></navLabel><content src=\"ch+2.xhtml\" /></navPoint>\n"
					+ "</navMap>\n</ncx>");
			// The paragraph id "a" is the target of np2's fragment.
			entry(zip, "OEBPS/ch1.xhtml", xhtml("<h1>One</h1><p id=\"a\">Part A</p>"));
			entry(zip, "OEBPS/ch+2.xhtml", xhtml("<h1>Two</h1><p>Second chapter text</p>"));
		}
		return medium(file);
	}

	private static String xhtml(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>x</title></head><body>"
				+ body + "</body></html>";
	}

	private static void entry(ZipOutputStream zip, String name, String text) throws IOException {
		// putNextEntry closes the entry before it, and closing the stream closes the last one, so
		// no closeEntry call is needed. Entries use the default compression.
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
	}

	public static File write(File dir, String name, String text) throws IOException {
		File file = new File(dir, name);
		// Overwrites an existing file of the same name, which the tests use to change a sample
		// before reloading it.
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** The medium as the import dialog creates it (linked, not copied). */
	public static JwaMedium medium(File file) throws Exception {
		JwaMedium medium = new JwaMedium();
		medium.setType(SupportedFormats.getDocTypeFor(file));
		ChecksumGenerator generator = new ChecksumGenerator();
		// Complex types take the checksum over the files that FilesOnlyFilter accepts in the
		// file's folder; other types take it over the file alone.
		File[] entries = medium.getType().isComplex()
				? file.getParentFile().listFiles(new FilterClass.FilesOnlyFilter()) : new File[] { file };
		for (File entry : entries) {
			generator.append(entry);
		}
		// loadDocuments compares this checksum with the files it finds, as
		// changedDaisyBookIsRefused shows.
		medium.setChecksum(generator.generateMD5());
		medium.setFile(file);
		// For a plain text file this text becomes the book title.
		medium.setText("Imported " + file.getName());
		return medium;
	}
}

/*
 * Tests PDF text books. A two-page PDF built with PDFBox is loaded through Manufactory and must
 * yield a first chapter whose HtmlDocument has one page per PDF page, with the text escaped. A
 * file that is not a PDF must make PDFConverter.toHTML throw an IOException naming the file. A
 * VendorWebService runs around each test.
 */
package com.melderel.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melderel.core.Book;
import com.melderel.core.HtmlDocument;
import com.melderel.data.SupportedFormats;
import com.melderel.loader.Manufactory;
import com.melderel.persist.JwaMedium;
import com.melderel.util.ChecksumGenerator;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import vendor.VendorWebService;

class PDFConverterTest
{
	private VendorWebService service;

	@TempDir
	Path dir;

	@BeforeEach
	void start() throws IOException
	{
		service = VendorWebService.startForProgram("1.8.2", "");
	}

	@AfterEach
	void stop()
	{
		service.stop();
	}

	@Test
	void twoPagePdfBookOpensWithTwoPagesAndTheirText() throws Exception
	{
		File file = dir.resolve("doc.pdf").toFile();
		try (PDDocument document = new PDDocument())
		{
			// The second text holds < and &, which the last assertion expects back as &lt; and
			// &amp; in the page HTML.
			for (String text : new String[] { "First page text", "Second page text < 3 & more" })
			{
				PDPage page = new PDPage();
				document.addPage(page);
				try (PDPageContentStream stream = new PDPageContentStream(document, page))
				{
					stream.beginText();
					stream.setFont(PDType1Font.HELVETICA, 12);
					stream.newLineAtOffset(72, 700);
					stream.showText(text);
					stream.endText();
				}
			}
			document.save(file);
		}
		// The checksum is the MD5 of the file content. It is set on the medium together with the
		// file and the TEXT type before loading.
		ChecksumGenerator generator = new ChecksumGenerator();
		generator.append(file);
		JwaMedium medium = new JwaMedium();
		medium.setFile(file);
		medium.setType(SupportedFormats.DocType.TEXT);
		medium.setChecksum(generator.generateMD5());

		Book book = Manufactory.loadDocuments(medium, null, null);

		HtmlDocument html = book.getChapters().get(0).getHtmlDocument();
		assertEquals(2, html.getPageCount());
		assertTrue(html.getPage(0).contains("First page text"));
		// The first page must hold only its own text, not the second page's.
		assertFalse(html.getPage(0).contains("Second page text"));
		assertTrue(html.getPage(1).contains("Second page text &lt; 3 &amp; more"));
	}

	@Test
	void errorAnswerSurfacesAsIOExceptionWithTheProblemDetail() throws Exception
	{
		File file = dir.resolve("broken.pdf").toFile();
		Files.writeString(file.toPath(), "no PDF at all");

		// Only the start of the message is checked, so any detail after the file name may vary.
		IOException e = assertThrows(IOException.class, () -> new PDFConverter().toHTML(file));
		assertTrue(e.getMessage().startsWith("No readable PDF in broken.pdf"), e.getMessage());
	}
}

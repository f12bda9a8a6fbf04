/*
 * Checks that the document type guessed from a file name and the folder-import filter for each
 * type agree. Thirteen sample names are classified and compared with the expected types. Then each
 * scanned type's filter must accept exactly the names of that type, and the RADIO filter must
 * refuse an audio file.
 */
package com.melderel.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.melderel.data.SupportedFormats.DocType;
import com.melderel.util.FilterClass;

import java.io.File;
import java.util.Arrays;
import java.util.EnumSet;

import org.junit.jupiter.api.Test;

class SupportedFormatsTest {

	/**
	 * NAMES and TYPES are parallel arrays: TYPES[i] is the expected type of NAMES[i], so both must
	 * keep the same length and order. Upper-case extensions still match, an .html other than the
	 * ncc file gives NONE, and a bare "mp3" with no dot gives NONE.
	 */
	private static final String[] NAMES = { "ncc.html", "NCC.HTM", "book.opf", "roman.epub", "track 1.MP3",
			"ton.wav", "text.pdf", "notiz.txt", "brief.rtf", "seite.html", "dtbook.xml", "bild.jpg", "mp3" };
	private static final DocType[] TYPES = { DocType.DAISY, DocType.DAISY, DocType.DAISY, DocType.EBOOK, DocType.AUDIO,
			DocType.AUDIO, DocType.TEXT, DocType.TEXT, DocType.TEXT, DocType.NONE, DocType.NONE, DocType.NONE, DocType.NONE };

	@Test
	void docTypeFollowsTheFileName() {
		DocType[] found = Arrays.stream(NAMES).map(name -> SupportedFormats.getDocTypeFor(new File(name)))
				.toArray(DocType[]::new);
		assertArrayEquals(TYPES, found);
	}

	@Test
	void folderImportFilterTakesTheSameFilesAsTheDocType() {
		// every type but NONE and RADIO is scanned, AUDIO before DAISY
		assertEquals("[AUDIO, DAISY, EBOOK, TEXT]", EnumSet.complementOf(EnumSet.of(DocType.NONE, DocType.RADIO)).toString());
		// EnumSet.range follows declaration order, so this walks AUDIO through TEXT, the four
		// types printed just above.
		for (DocType type : EnumSet.range(DocType.AUDIO, DocType.TEXT)) {
			FilterClass.TypeDependentFilter filter = new FilterClass.TypeDependentFilter(type);
			for (int i = 0; i < NAMES.length; i++) {
				// The directory argument is null, so the filter is judged by the name alone.
				assertEquals(TYPES[i] == type, filter.accept(null, NAMES[i]), type + " " + NAMES[i]);
			}
		}
		assertEquals(false, new FilterClass.TypeDependentFilter(DocType.RADIO).accept(null, "track 1.MP3"));
	}
}

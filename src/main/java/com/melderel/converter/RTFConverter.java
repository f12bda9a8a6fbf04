/*
 * Converts an RTF stream into one HTML page: Swing's RTF kit parses it into a styled document, and
 * Swing's HTML kit writes that back out.
 */
package com.melderel.converter;

import java.io.InputStream;
import java.io.StringWriter;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.rtf.RTFEditorKit;

public class RTFConverter extends Converter {

	@Override
	public String[] toHTML(InputStream istream) throws Exception {

		StyledDocument document = new DefaultStyledDocument();
		// Reading at offset 0 of the fresh, empty document makes the whole stream its content.
		new RTFEditorKit().read(istream, document, 0);

		// a styled document is written as minimal HTML (paragraphs, bold, italic, fonts)
		StringWriter writer = new StringWriter();
		new HTMLEditorKit().write(writer, document, 0, document.getLength());

		return new String[] { writer.toString() };
	}
}

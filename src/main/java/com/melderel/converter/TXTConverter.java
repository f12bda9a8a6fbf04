/*
 * Turns a plain text stream into one HTML page: the text is decoded through CharsetUtils, escaped,
 * given br tags for line breaks and wrapped in a minimal document.
 */
package com.melderel.converter;

import com.melderel.util.CharsetUtils;

import java.io.InputStream;

import shared.ws.HtmlEditorKit;

public class TXTConverter extends Converter {

	@Override
	public String[] toHTML(InputStream istream) throws Exception {

		String text = CharsetUtils.convertToUtf8(istream);

		// "&" is masked first, so that entity-like text in the file stays as it is
		text = HtmlEditorKit.buildEntities(text.replace("&", "&amp;"));
		// Both CRLF and LF endings match, so "a\r\nb" becomes "a<br/>\nb".
		text = text.replaceAll("\\r?\\n", "<br/>\n");

		StringBuilder source = new StringBuilder();
		source.append("<html>\n");
		source.append("<head><meta http-equiv=\"content-type\" content=\"text/html;charset=")
				.append(CharsetUtils.DEFAULT.name()).append("\"/></head>\n");
		source.append("<body><p>").append(text).append("</p></body>\n");
		source.append("</html>\n");

		return new String[] { source.toString() };
	}
}

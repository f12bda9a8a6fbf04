/*
 * Converts a file to HTML by sending its name and Base64 content as JSON to a remote PDF service,
 * reading back a page list, and wrapping each page's text in a small XHTML document. The result
 * array holds one document per returned page, in response order.
 */
package com.melderel.converter;

import com.melderel.json.JsonFile;
import com.melderel.json.ObjectFactory;
import com.melderel.json.PdfPage;
import com.melderel.json.PdfResponse;
import com.melderel.util.CharsetUtils;

import java.io.File;

import shared.util.Base64Coder;
import shared.ws.HtmlEditorKit;
import shared.ws.HttpJson;
import shared.ws.Webservice;

public class PDFConverter extends Converter {

	@Override
	public String[] toHTML(File file) throws Exception {

		JsonFile pdfFile = new JsonFile();
		pdfFile.setFileName(file.getName());
		pdfFile.setContent(Base64Coder.encodeFileToBase64Binary(file));

		String json = ObjectFactory.createString(pdfFile);

		HttpJson webservice = Webservice.createJson("https://api.converter.example/rest/ext/pdf",
				"https://api.converter.example/rest/oauth");
		webservice.addJSONString(json);

		json = webservice.finish();

		// The content type that the service reports is passed to the parser with the body, so
		// decoding follows what the service sent.
		PdfResponse pdfResponse = (PdfResponse) ObjectFactory.createObject(json, webservice.getContentType(),
				PdfResponse.class);

		String[] result = new String[pdfResponse.getPages().size()];

		for (int i = 0; i < pdfResponse.getPages().size(); i++) {

			PdfPage page = pdfResponse.getPages().get(i);

			result[i] = wrap(page.getPage());
		}

		return result;
	}

	private String wrap(String content) {

		// The same charset name goes into both the XML declaration and the meta tag, so the two
		// never declare different encodings.
		String charset = CharsetUtils.DEFAULT.name();

		// "&" is masked first, so that entity-like text in the page stays as it is
		content = HtmlEditorKit.buildEntities(content.replace("&", "&amp;"));
		// Each line break becomes a break tag plus a newline, so the page's line layout survives
		// inside the single paragraph.
		content = content.replaceAll("\\n", "<br/>\n");

		StringBuilder source = new StringBuilder();
		source.append("<?xml version=\"1.0\" encoding=\"" + charset + "\" standalone=\"no\"?>\n");
		source.append("<html>\n");
		source.append("  <head>\n");
		source.append("    <meta content=\"text/html;charset=" + charset + "\" http-equiv=\"content-type\"/>\n");
		source.append("  </head>\n");
		source.append("  <body>\n");
		source.append("<p>" + content + "</p>\n");
		source.append("  </body>\n");
		source.append("</html>\n");

		return source.toString();
	}
}

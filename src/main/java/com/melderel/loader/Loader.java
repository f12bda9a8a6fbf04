/*
 * Base for the format loaders that fill a Book from a file. It parses XML after converting it to
 * UTF-8 text and rewriting its meta tags. It also picks an HTML converter by file format and has
 * helpers for region ids and file#fragment links.
 */
package com.melderel.loader;

import com.melderel.converter.Converter;
import com.melderel.converter.PDFConverter;
import com.melderel.converter.RTFConverter;
import com.melderel.converter.TXTConverter;
import com.melderel.converter.XMLConverter;
import com.melderel.core.Book;
import com.melderel.core.HtmlDocument;
import com.melderel.core.TargetResource;
import com.melderel.data.SupportedFormats;
import com.melderel.media.MediaControlInterface;
import com.melderel.util.CharsetUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.w3c.dom.Document;

import shared.ws.HtmlEditorKit;
import shared.xml.XMLHelper;

abstract class Loader
{
	protected Book book;
	protected MediaControlInterface mediaControl;
	/**
	 * Matches, ignoring case, a .smil name followed by '#' and a fragment, such as "a.smil#p1".
	 */
	protected final String SMIL_FILE_PATTERN = "(?i)^.+?\\.smil#.+?$";
	
	
	public Loader(Book book, MediaControlInterface mediaControl)
	{
		this.book = book;
		this.mediaControl = mediaControl;
	}
	
	public abstract void load(File file) throws Exception;
	
	protected Document correctAndParse(File file) throws Exception
	{
		try (FileInputStream fis = new FileInputStream(file))
		{
			return correctAndParse(fis);
		}
	}
	
	protected Document correctAndParse(InputStream istream) throws Exception
	{
		String text = CharsetUtils.convertToUtf8(istream);
		return XMLHelper.parse(checkMetaData(text));
	}
	
	protected HtmlDocument createHtmlDocument(File file) throws Exception
	{
		Converter converter = null;
		// Checks run in the order PDF, plain text, rich text, XML, and any other file falls back
		// to the base Converter.
		if (SupportedFormats.isPDF(file))
		{
			converter = new PDFConverter();
		}
		else if (SupportedFormats.isPlainText(file))
		{
			converter = new TXTConverter();
		}
		else if (SupportedFormats.isRichText(file))
		{
			converter = new RTFConverter();
		}
		else if (SupportedFormats.isXML(file))
		{
			converter = new XMLConverter();
		}
		else
		{
			converter = new Converter();
		}
		return new HtmlDocument(converter.toHTML(file));
	}
	
	protected HtmlDocument createHtmlDocument(InputStream istream) throws Exception
	{
		Converter converter = new Converter();
		return new HtmlDocument(converter.toHTML(istream));
	}
	
	protected String generateRegionNumber(int value)
	{
		// Zero-pads to four digits, so 7 gives rgn_cnt_0007, while values over 9999 just get
		// longer.
		return String.format("rgn_cnt_%04d", value);
	}
	
	protected TargetResource splitFileLink(String str)
	{
		// "a.smil#p1" gives file a.smil and fragment p1, and with no '#' or with more than one,
		// the fragment is empty.
		String[] parts = str.split("#");
		return new TargetResource(parts[0], (parts.length == 2) ? parts[1] : "");
	}
	
	/**
	 * Repeatedly finds the first "<meta " and ends the tag at whichever of "</meta>" or "/>" comes
	 * first. It rewrites the tag and renames it "<atem " so the next search skips it, and the
	 * original names are restored at the end.
	 */
	private String checkMetaData(String str)
	{
		int j, i;
		do
		{
			i = str.indexOf("<meta ");
			if (i != -1)
			{
				j = str.indexOf("</meta>", i);
				int k = str.indexOf("/>", i);
				if (j == -1 || (k != -1 && k < j))
				{
					j = k;
				}
				if (j != -1)
				{
					j += str.startsWith("</meta>", j) ? "</meta>".length() : "/>".length();
					// <meta ...></meta> is edited like <meta .../>
					String tag = editMetaTag(str.substring(i, j).replaceFirst(">\\s*</meta>$", "/>"));
					str = str.substring(0, i) + tag.replaceFirst("<meta ", "<atem ") + str.substring(j);
				}
				else
				{
					// unterminated meta tag, nothing more can be rewritten
					break;
				}
			}
		}
		while (i != -1);
		return str.replaceAll("<atem ", "<meta ");
	}
	
	/**
	 * Rebuilds the tag from the spans that start at http-equiv, name, content and scheme, in the
	 * order they occur, each running up to the next. A span is kept only if it has a quoted value,
	 * whose text between the first and last quote goes through HtmlEditorKit.buildEntities.
	 */
	private String editMetaTag(String str)
	{
		int[] positions = new int[5];
		positions[0] = str.indexOf("http-equiv=");
		positions[1] = str.indexOf("name=");
		positions[2] = str.indexOf("content=");
		positions[3] = str.indexOf("scheme=");
		positions[4] = str.indexOf("/>");
		// Sorting moves missing attributes (-1) to the front, so the loop below finds the first
		// one present.
		Arrays.sort(positions);
		
		int i = 0;
		for (int j=0; j<positions.length; j++)
		{
			if (positions[j] != -1)
			{
				i = j;
				break;
			}
		}
		String result = "<meta ";
		int k, l;
		for (int j=i; j<positions.length-1; j++)
		{
			String part = str.substring(positions[j], positions[j+1]);
			k = part.indexOf("\"");
			l = part.lastIndexOf("\"");
			if ((k != -1) && (l != -1) && (k < l))
			{
				k++;
				result += part.substring(0, k) + HtmlEditorKit.buildEntities(part.substring(k, l)) + part.substring(l);
			}
		}
		result += "/>";
		return result;
	}
}

package com.melderel.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The text of one resource as produced by a converter: one page for html, txt,
 * rtf, xml and epub chapters, one page per PDF page.
 */

public class HtmlDocument {

	private static final Pattern BODY = Pattern.compile("(?is)<body[^>]*>(.*)</body>");

	// fields

	private String completeText;
	private int pageIndex;
	private String[] pages;
	private boolean showComplete;

	// constructor

	public HtmlDocument(String[] pages) {
		this.pages = pages;
		completeText = null;
		pageIndex = 0;
		showComplete = false;
	}

	// methods

	/**
	 * The current view: all pages merged when the complete text is shown, else
	 * the current page.
	 */
	public String getPage() {
		if (showComplete) {
			if (completeText == null) {
				completeText = mergePages();
			}
			return completeText;
		}
		return pages[pageIndex];
	}

	public String getPage(int index) {
		pageIndex = index;
		return pages[index];
	}

	public int getPageCount() {
		return pages.length;
	}

	public boolean getShowComplete() {
		return showComplete;
	}

	public void setShowComplete(boolean value) {
		showComplete = value;
	}

	public boolean hasPages() {
		return pages.length > 1;
	}

	// every page is a whole html document: the body contents of all pages are
	// put into the body of the first one
	private String mergePages() {
		Matcher first = BODY.matcher(pages[0]);
		if ((pages.length == 1) || !first.find()) {
			return String.join("\n", pages);
		}
		StringBuilder body = new StringBuilder(first.group(1));
		for (int i = 1; i < pages.length; i++) {
			Matcher m = BODY.matcher(pages[i]);
			body.append(m.find() ? m.group(1) : pages[i]);
		}
		return pages[0].substring(0, first.start(1)) + body + pages[0].substring(first.end(1));
	}
}

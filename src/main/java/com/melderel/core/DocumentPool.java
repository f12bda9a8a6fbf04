/*
 * Maps string keys to HTML documents, adding nothing to HashMap.
 */
package com.melderel.core;

import java.util.HashMap;

public class DocumentPool extends HashMap<String, HtmlDocument> {
	private static final long serialVersionUID = 0L;
}

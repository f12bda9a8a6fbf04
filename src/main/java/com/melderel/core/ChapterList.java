/*
 * Ordered list of chapters, adding nothing to ArrayList.
 */
package com.melderel.core;

import java.util.ArrayList;

public class ChapterList extends ArrayList<Chapter> {
	private static final long serialVersionUID = 0L;
}

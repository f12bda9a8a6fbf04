/*
 * A named ArrayList type for PageNumber values, adding no behaviour.
 */
package com.melderel.core;

import java.util.ArrayList;

public class PageNumberList extends ArrayList<PageNumber> {
	private static final long serialVersionUID = 0L;
}

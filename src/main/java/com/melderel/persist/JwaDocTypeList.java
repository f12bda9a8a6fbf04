/*
 * A serializable list of SupportedFormats.DocType values, adding no behavior of its own.
 */
package com.melderel.persist;

import com.melderel.data.SupportedFormats;

import java.util.ArrayList;

public class JwaDocTypeList extends ArrayList<SupportedFormats.DocType>
{
	private static final long serialVersionUID = 0L;
}

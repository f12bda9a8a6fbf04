package com.melderel.persist;

import java.util.ArrayList;

public class JwaDocTypeList extends ArrayList<JwaDocType>
{
	private static final long serialVersionUID = 0L;
}

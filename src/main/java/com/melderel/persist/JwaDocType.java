package com.melderel.persist;

public enum JwaDocType
{
	NONE,
	AUDIO,
	DAISY,
	EBOOK,
	TEXT;

	public boolean isAudio()
	{
		return this == JwaDocType.AUDIO ? true : false;
	}
	
	public boolean isComplex()
	{
		// Complex slightly differs from Daisy, as it includes Audio books.
		return isAudio() || isDaisy();
	}
	
	public boolean isDaisy()
	{
		return this == JwaDocType.DAISY ? true : false;
	}

	public boolean isEbook()
	{
		return this == JwaDocType.EBOOK ? true : false;
	}

	public boolean isText()
	{
		return this == JwaDocType.TEXT ? true : false;
	}
	
	private static JwaDocType[] cachedValues = null;
	
	public static JwaDocType valueOf(int value)
	{
		if (cachedValues == null)
		{
			cachedValues = JwaDocType.values();
		}
		
		return cachedValues[value];
	}
}

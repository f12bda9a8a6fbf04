package com.melderel.i18n;

import java.util.Locale;

/**
 * Eine Sprache der Oberflaeche: Schluessel ihres Namens in den Messages-Dateien
 * und ihr Locale.
 */
public class Language
{
	private final String key;
	private final Locale locale;
	
	public Language(String key, Locale locale)
	{
		this.key = key;
		this.locale = locale;
	}
	
	public String getKey()
	{
		return key;
	}
	
	public Locale getLocale()
	{
		return locale;
	}
}

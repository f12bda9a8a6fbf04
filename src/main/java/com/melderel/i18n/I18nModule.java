/*
 * Serves localized text from the "Messages" resource bundle, which starts from the system locale
 * and can be switched among a fixed German and English list. getCurrentLanguageIndex and
 * loadBundle address the same languages array by index. getString and loadResource both read the
 * one static bundle, so after a loadBundle call every later lookup uses the new locale.
 */
package com.melderel.i18n;

import com.melderel.data.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import shared.util.FileHelper;
import shared.util.OSUtils;

public class I18nModule
{
	/**
	 * Starts as German when the default locale's language is German, otherwise English.
	 */
	private static ResourceBundle bundle = ResourceBundle.getBundle("Messages", getSystemLocale());
	
	private static final Language[] languages =
	{
		new Language("lang_german", Locale.GERMAN),
		new Language("lang_english", Locale.ENGLISH)
	};
	
	private I18nModule()
	{}
	
	public static int getCurrentLanguageIndex()
	{
		for (int i=0; i<languages.length; i++)
			if (languages[i].getLocale().equals(bundle.getLocale()))
				return i;
		// Returned when the bundle's locale equals no listed locale, so callers must not use the
		// result as an array index unchecked.
		return -1;
	}
	
	public static Language[] getLanguages()
	{
		return languages;
	}
	
	public static String getString(String key)
	{
		try
		{
			// Every [CRLF] marker in a value becomes the platform line break; an unknown key comes
			// back unchanged, so missing text shows up as its key.
			return bundle.getString(key).replaceAll("\\[CRLF\\]", OSUtils.LINE_BREAK);
		}
		catch(MissingResourceException ex)
		{
			return key;
		}
	}
	
	public static void loadBundle(int index)
	{
		// Index must be 0 or 1; the bundle is reloaded only when the locale actually changes.
		if (!languages[index].getLocale().equals(bundle.getLocale()))
			bundle = ResourceBundle.getBundle("Messages", languages[index].getLocale());
	}
	
	public static String loadResource(String name)
	{
		// The name is a format pattern taking the locale, so "help_%s.html" under English becomes
		// "help_en.html"; a missing resource or read failure yields an empty string.
		String resource = String.format(name, bundle.getLocale().toString());
		String content = "";
		InputStream is = I18nModule.class.getResourceAsStream(resource);
		if (is != null)
		{
			try
			{
				content = FileHelper.readAllLines(is);
				content = fillPlaceholders(content);
			}
			catch(IOException ex)
			{
				// ignore this
			}
		}
		return content;
	}
	
	private static String fillPlaceholders(String str)
	{
		// replaceFirst substitutes only the first occurrence of each placeholder; later repeats
		// stay literal.
		str = str.replaceFirst("%APP_NAME%", "Melderel");
		str = str.replaceFirst("%APP_VERSION%", "1.8.2");
		str = str.replaceFirst("%COPYRIGHT_YEAR%", Constants.COPYRIGHT_YEAR);
		str = str.replaceFirst("%HP_ROOT_URL%", "https://www.reader-home.example/");
		return str;
	}
	
	private static Locale getSystemLocale()
	{
		Locale locale = Locale.getDefault();
		if (locale.getLanguage().equals(Locale.GERMAN.getLanguage()))
		{
			locale = Locale.GERMAN;
		}
		else
		{
			locale = Locale.ENGLISH;
		}
		return locale;
	}
}

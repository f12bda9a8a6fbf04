package com.melderel.data;

import com.melderel.i18n.I18nModule;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import shared.util.FileHelper;

/**
 * Die vom Programm unterstuetzten Dateiformate und ihre Zuordnung zu den Dokumenttypen.
 * Der Typ eines Mediums wird nicht gespeichert, sondern bei jedem Laden aus dem
 * Dateinamen bestimmt; die Zuordnung darf sich daher nicht aendern.
 */
public final class SupportedFormats
{
	/**
	 * Dokumenttypen. Die Reihenfolge ist wichtig: beim Import eines Ordners werden
	 * die Typen in dieser Reihenfolge gesucht (DAISY ersetzt AUDIO desselben Ordners).
	 */
	public enum DocType
	{
		NONE,
		AUDIO,
		DAISY,
		EBOOK,
		TEXT,
		RADIO;

		public boolean isAudio()
		{
			return this == DocType.AUDIO ? true : false;
		}
		
		public boolean isComplex()
		{
			// Complex slightly differs from Daisy, as it includes Audio books.
			return isAudio() || isDaisy();
		}
		
		public boolean isDaisy()
		{
			return this == DocType.DAISY ? true : false;
		}

		public boolean isEbook()
		{
			return this == DocType.EBOOK ? true : false;
		}

		public boolean isNone()
		{
			return this == DocType.NONE ? true : false;
		}

		public boolean isRadio()
		{
			return this == DocType.RADIO ? true : false;
		}

		public boolean isText()
		{
			return this == DocType.TEXT ? true : false;
		}
		
		private static DocType[] cachedValues = null;
		
		public static DocType valueOf(int value)
		{
			if (cachedValues == null)
			{
				cachedValues = DocType.values();
			}
			
			return cachedValues[value];
		}
	}

	private static final String[] AUDIO_EXTENSIONS = { "mp3", "wav", "ogg" };
	private static final String[] DAISY_AUDIO_EXTENSIONS = { "mp3", "wav", "ogg", "mp4", "m4a" };
	private static final String[] DAISY_TEXT_EXTENSIONS = { "html", "htm", "xhtml", "xml" };
	private static final String[] DAISY_NCC_NAMES = { "ncc.html", "ncc.htm" };
	private static final String[] DAISY_EXTENSIONS = { "opf" };
	private static final String[] EBOOK_EXTENSIONS = { "epub" };
	private static final String[] TEXT_EXTENSIONS = { "pdf", "txt", "rtf" };
	private static final DocType[] FILE_TYPES = { DocType.AUDIO, DocType.DAISY, DocType.EBOOK, DocType.TEXT };
	private static final String[] FILTER_NAME_KEYS = { "filter_audio_files", "filter_daisy_files", "filter_ebook_files",
			"filter_text_files" };

	private SupportedFormats()
	{
		// Hide
	}

	/**
	 * Bestimmt den Dokumenttyp aus dem Dateinamen.
	 */
	public static DocType getDocTypeFor(File file)
	{
		String name = file.getName();
		if (isNCC(file) || hasOneOf(name, DAISY_EXTENSIONS))
			return DocType.DAISY;
		if (hasOneOf(name, EBOOK_EXTENSIONS))
			return DocType.EBOOK;
		if (hasOneOf(name, AUDIO_EXTENSIONS))
			return DocType.AUDIO;
		if (hasOneOf(name, TEXT_EXTENSIONS))
			return DocType.TEXT;
		return DocType.NONE;
	}

	/**
	 * Liefert einen regulaeren Ausdruck, auf den die Dateinamen des Typs ganz passen
	 * (NONE: alle unterstuetzten Dateien).
	 */
	public static String getExtensionsAsRegex(DocType type)
	{
		List<String> parts = new ArrayList<>();
		for (DocType fileType : FILE_TYPES)
		{
			if (type == DocType.NONE || type == fileType)
			{
				for (String name : getNames(fileType))
					parts.add(name.replace(".", "\\."));
				if (getExtensions(fileType).length > 0)
					parts.add(".+\\.(" + String.join("|", getExtensions(fileType)) + ")");
			}
		}
		if (parts.isEmpty())
			return "";
		return "(?i)" + String.join("|", parts);
	}

	/**
	 * Liefert die Filter fuer den Dateidialog (NONE: alle unterstuetzten Dateien
	 * und danach jeder Typ einzeln).
	 */
	public static String[] getFilterExtensions(DocType type)
	{
		List<String> filters = new ArrayList<>();
		if (type == DocType.NONE)
			filters.add(getFilterPattern(FILE_TYPES));
		for (DocType fileType : FILE_TYPES)
			if (type == DocType.NONE || type == fileType)
				filters.add(getFilterPattern(new DocType[] { fileType }));
		return filters.toArray(new String[filters.size()]);
	}

	/**
	 * Liefert die Namen zu den Filtern von getFilterExtensions.
	 */
	public static String[] getFilterNames(DocType type)
	{
		List<String> names = new ArrayList<>();
		if (type == DocType.NONE)
			names.add(I18nModule.getString("filter_supported_files"));
		for (int i = 0; i < FILE_TYPES.length; i++)
			if (type == DocType.NONE || type == FILE_TYPES[i])
				names.add(String.format("%s (%s)", I18nModule.getString(FILTER_NAME_KEYS[i]),
						getFilterPattern(new DocType[] { FILE_TYPES[i] })));
		return names.toArray(new String[names.size()]);
	}

	public static String[] getZipFilterExtensions()
	{
		return new String[] { "*.zip" };
	}

	public static String[] getZipFilterNames()
	{
		return new String[] { I18nModule.getString("filter_zip_files") + " (*.zip)" };
	}

	public static boolean isDaisyAudio(String name)
	{
		return hasOneOf(name, DAISY_AUDIO_EXTENSIONS);
	}

	public static boolean isDaisyText(String name)
	{
		return hasOneOf(name, DAISY_TEXT_EXTENSIONS);
	}

	public static boolean isMP3(File file)
	{
		return FileHelper.hasExtension(file, ".mp3");
	}

	public static boolean isNCC(File file)
	{
		for (String name : DAISY_NCC_NAMES)
			if (file.getName().equalsIgnoreCase(name))
				return true;
		return false;
	}

	public static boolean isPDF(File file)
	{
		return FileHelper.hasExtension(file, ".pdf");
	}

	public static boolean isPlainText(File file)
	{
		return FileHelper.hasExtension(file, ".txt");
	}

	public static boolean isRichText(File file)
	{
		return FileHelper.hasExtension(file, ".rtf");
	}

	/**
	 * true fuer DTBook-Dateien (.xml), nicht fuer HTML oder XHTML
	 */
	public static boolean isXML(File file)
	{
		return FileHelper.hasExtension(file, ".xml");
	}

	private static String[] getExtensions(DocType type)
	{
		switch (type)
		{
			case AUDIO: return AUDIO_EXTENSIONS;
			case DAISY: return DAISY_EXTENSIONS;
			case EBOOK: return EBOOK_EXTENSIONS;
			case TEXT: return TEXT_EXTENSIONS;
			default: return new String[0];
		}
	}

	private static String[] getNames(DocType type)
	{
		return type == DocType.DAISY ? DAISY_NCC_NAMES : new String[0];
	}

	private static String getFilterPattern(DocType[] types)
	{
		List<String> patterns = new ArrayList<>();
		for (DocType type : types)
		{
			for (String name : getNames(type))
				patterns.add(name);
			for (String ext : getExtensions(type))
				patterns.add("*." + ext);
		}
		return String.join(";", patterns);
	}

	private static boolean hasOneOf(String name, String[] extensions)
	{
		for (String ext : extensions)
			if (FileHelper.hasExtension(name, "." + ext))
				return true;
		return false;
	}
}

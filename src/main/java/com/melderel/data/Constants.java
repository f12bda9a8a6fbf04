package com.melderel.data;

/**
 * Feste Werte des Programms.
 */
public final class Constants
{
	/**
	 * Jahr im Copyright-Vermerk (Info-Texte, %COPYRIGHT_YEAR%)
	 */
	public static final String COPYRIGHT_YEAR = "2026";

	private Constants()
	{
		// Hide
	}
}

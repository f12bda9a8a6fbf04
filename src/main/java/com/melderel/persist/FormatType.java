package com.melderel.persist;

/**
 * Anzeigeformate fuer Lesezeichen und Suchfenster.
 * 
 */
public enum FormatType {
	HEADING,//Ueberschrift 
	ORDINAL_HEADING,//Ordnungszahl + Ueberschrift 
	ORDINAL_HEADING_POSITION;//Ordnungszahl + Ueberschrift + Position 
	
	private static FormatType[] cachedValues = null;
	
	public static FormatType valueOf(int ordinal){
		if (cachedValues == null){
			cachedValues = values();
		}
		return cachedValues[ordinal];
	}	
}

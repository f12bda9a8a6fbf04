package com.melderel.persist;

/**
 * Stellt die Optionen des Reiters Anzeigen dar.
 * 
 */
public class DisplaySettings {

	/**
	 * Anzeigeformat fuer Lesezeichen
	 */
	private FormatType bookmarkFormat;
	
	/**
	 * "Name und Nummer der Gliederungsebenen im Inhaltsverzeichnis anzeigen"
	 */
	private boolean levelNum;
	

	/**
	 * Anzeigeformat in der Suche
	 */
	private FormatType searchFormat;
	
	/**
	 * "Anzahl der Treffer in der Fortschrittsanzeige anzeigen"
	 */
	private boolean showEntries;
	
	/**
	 * Konstruktur initialisiert die Einstellungen mit ihren Default-Werten
	 */
	public DisplaySettings(){
		reset();
	}
	
	/**
	 * Anzeigeformat fuer Lesezeichen
	 */
	public FormatType getBookmarkFormat(){
		return bookmarkFormat;
	}
	
	/**
	 * Bestimmt das Anzeigeformat fuer Lesezeichen
	 */
	public void setBookmarkFormat(FormatType value){
		bookmarkFormat = value;
	}
	
	/**
	 * "Name und Nummer der Gliederungsebenen im Inhaltsverzeichnis anzeigen"
	 */
	public boolean getLevelNumber(){
		return levelNum;
	}
	
	/**
	 * Bestimmt ob der Name und die Nummer der Gliederungsebenen im
	 * 			 Inhaltsverzeichnis angezeigt werden soll
	 */
	public void setLevelNumber(boolean value){
		levelNum = value;
	}
	
	/**
	 * "Stellt das Anzeigeformat fuer die Suche dar"
	 */
	public FormatType getSearchFormat(){
		return searchFormat;
	}
	
	public void setSearchFormat(FormatType value){
		searchFormat = value;
	}
	
	/**
	 * "Anzahl der Treffer in der Fortschrittsanzeige anzeigen"
	 */
	public boolean getShowEntries(){
		return showEntries;
	}
	
	/**
	 * Bestimmt ob die Anzahl der Treffer in der Fortschrittsanzeige angezeigt werden soll
	 */
	public void setShowEntries(boolean value){
		showEntries = value;
	}
	
	/**
	 * Setzt die Einstellungen auf ihre Standardwerte zurueck
	 */
	public void reset(){
		bookmarkFormat = FormatType.ORDINAL_HEADING_POSITION;
		levelNum = true;
		searchFormat = FormatType.ORDINAL_HEADING;
		showEntries = true;
	}
	
	/**
	 * Erzeugt die Einstellungen in einem String-Format,
	 * 		welches im Logfile verwendet werden kann
	 */
	public String toLogString(){
		return String.format(
			    "[bookmarkFormat=%s,levelNum=%b,searchFormat=%s,showEntries=%b]",
			    bookmarkFormat, levelNum, searchFormat, showEntries);
	}
	
}

package com.melderel.persist;

/**
 * Stellt die Optionen des Reiters Synchronisieren zur Verfuegung
 * 
 */
public class SyncSettings {

	/**
	 * Nummer des Cloud-Dienstes (0 = keiner)
	 */
	private int serviceNo;
	
	/**
	 * "Einstellungen synchronisieren"
	 */
	private boolean includeSettings;
	
	/**
	 * "Letzte Position synchronisieren"
	 */
	private boolean includePosition;
	
	/**
	 * "Lesezeichen synchronisieren"
	 */
	private boolean includeBookmarks;
	
	/**
	 * "Notizen synchronisieren"
	 */
	private boolean includeNotes;
	
	/**
	 * Konstruktur initialisiert die Einstellungen mit ihren Default-Werten
	 */
	public SyncSettings(){
		reset();
	}
	
	/**
	 * Liefert: Nummer des Cloud-Dienstes (0 = keiner)
	 */
	public int getServiceNo(){
		return serviceNo;
	}
	
	/**
	 * Bestimmt: Nummer des Cloud-Dienstes (0 = keiner)
	 */
	public void setServiceNo(int value){
		serviceNo = value;
	}
	
	/**
	 * Liefert: "Einstellungen synchronisieren"
	 */
	public boolean getIncludeSettings(){
		return includeSettings;
	}
	
	/**
	 * Bestimmt: "Einstellungen synchronisieren"
	 */
	public void setIncludeSettings(boolean value){
		includeSettings = value;
	}
	
	/**
	 * Liefert: "Letzte Position synchronisieren"
	 */
	public boolean getIncludePosition(){
		return includePosition;
	}
	
	/**
	 * Bestimmt: "Letzte Position synchronisieren"
	 */
	public void setIncludePosition(boolean value){
		includePosition = value;
	}
	
	/**
	 * Liefert: "Lesezeichen synchronisieren"
	 */
	public boolean getIncludeBookmarks(){
		return includeBookmarks;
	}
	
	/**
	 * Bestimmt: "Lesezeichen synchronisieren"
	 */
	public void setIncludeBookmarks(boolean value){
		includeBookmarks = value;
	}
	
	/**
	 * Liefert: "Notizen synchronisieren"
	 */
	public boolean getIncludeNotes(){
		return includeNotes;
	}
	
	/**
	 * Bestimmt: "Notizen synchronisieren"
	 */
	public void setIncludeNotes(boolean value){
		includeNotes = value;
	}
	
	/**
	 * Liefert true, wenn mindestens eine der Optionen Position, Lesezeichen
	 * 		  oder Notizen gewaehlt ist
	 */
	public boolean isIncludeOptionChecked(){
		return includePosition || includeBookmarks || includeNotes;
	}
	
	/**
	 * Setzt die Einstellungen auf ihre Standardwerte zurueck
	 */
	public void reset(){
		serviceNo = 0;
		includeSettings = true;
		includePosition = true;
		includeBookmarks = true;
		includeNotes = true;
	}

	/**
	 * Liefert die Einstellungen in einem String-Format 
	 * 		  welches im Logfile verwendet werden kann
	 */	
	public String toLogString(){
		return String.format(
			    "[serviceNo=%d,includeSettings=%b,includePosition=%b,includeBookmarks=%b,includeNotes=%b]",
			    serviceNo, includeSettings, includePosition, includeBookmarks, includeNotes);
	}
	
}

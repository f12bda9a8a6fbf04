package com.melderel.persist;

import com.melderel.data.UserCatalog;

import java.io.File;

/**
 * Stellt die Optionen des Importierens zur Verfuegung: Zeige Namensfenster:
 * ja/nein Erster Startordner Zielbuchtyp
 * 
 */
public class ImportSettings {

	/**
	 * "Bucheintrage automatisch benennen"
	 */
	private boolean dontAskForName;
	
	/**
	 * erster StandardPfad
	 */
	private transient String startFolder;
	
	/**
	 * "Stellt den Typ fuer den Zielbuche ein"
	 */
	private StoreType storeType;
	
	/**
	 * Konstruktur initialisiert die Einstellungen mit ihren Default-Werten
	 */
	public ImportSettings(){
		reset();
	}
	
	public ImportSettings(ImportSettings copy){
		dontAskForName = copy.getDontAskForName();
		startFolder = copy.getStartFolder();
		storeType = copy.getStoreType();
	}
	
	/**
	 * "Bucheintrage automatisch benennen"
	 */
	public boolean getDontAskForName(){
		return dontAskForName;
	}
	
	/**
	 * Bestimmt ob Bucheintraege automatisch benannt werden, ohne nach dem Namen zu fragen
	 */
	public void setDontAskForName(boolean value){
		dontAskForName = value;
	}
	
	/**
	 * erster StandardPfad
	 */
	public String getStartFolder(){
		return startFolder;
	}

	/**
	 * Bestimmt welcher Pfad benutzt werden soll; existiert er nicht,
	 * wird der Musikordner verwendet
	 */
	public void setStartFolder(String value){
		if (new File(value).exists()){
			startFolder = value;
		} else {
			startFolder = UserCatalog.MUSIC_FOLDER.toString();
		}
	}
	
	/**
	 * "Stellt den Typ fuer den Zielbuche ein"
	 */
	public StoreType getStoreType(){
		return storeType;
	}
	
	/**
	 * Bestimmt den Typ fuer das Zielbuch
	 */
	public void setStoreType(StoreType type){
		storeType = type;
	}
	
	/**
	 * Setzt die Einstellungen auf ihre Standardwerte zurueck:
	 * Dont_ask_for_name=false
	 * Start_folder=UserCatalog.MUSIC_FOLDER.toString()
	 * Store_type=StoreType.LINK_ONLY
	 */
	public void reset(){
		dontAskForName = false;
		startFolder = UserCatalog.MUSIC_FOLDER.toString();
		storeType = StoreType.LINK_ONLY;
	}
	
	/**
	 * Erzeugt die Einstellungen in einem String-Format,
	 * 		 welches im Logfile verwendet werden kann
	 */
	public String toLogString(){
		return String.format(
			    "[dontAskForName=%b,startFolder=%s,storeType=%s]",
			    dontAskForName, startFolder, storeType);
	}
	
}

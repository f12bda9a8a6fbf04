package com.melderel.persist;

import com.melderel.i18n.I18nModule;

/**
 * Bietet die Optionen des Reiters Allgemein dar
 * "Stellt die Sprache ein"
 * "Buchbaum beim Beenden cachen"
 * "Programm beim Start das letzte Buch öffnen"
 * "Nach dem Start folgendes Fenster zeigen:"
 * 
 */
public class GeneralSettings {

	/**
	 * "Stellt die Sprache ein"
	 */
	private int guiLang;
	
	/**
	 * "Buchbaum beim Beenden cachen"
	 */
	private boolean leaveBookTree;
	
	/**
	 * "Programm beim Start das letzte Buch öffnen"
	 */
	private boolean openLastBook;
	
	/**
	 * "Nach dem Start folgendes Fenster zeigen:"
	 */
	private int startWindow;
	
	/**
	 * Konstruktur initialisiert die Einstellungen mit ihren Default-Werten
	 */
	public GeneralSettings(){
		reset();
	}
	
	/**
	 * "Stellt die Sprache ein"
	 */
	public int getGuiLanguage(){
		return guiLang;
	}
	
	/**
	 * Bestimmt die Sprache der Anwendung
	 */
	public void setGuiLanguage(int value){
		guiLang = value;
	}
	
	/**
	 * "Buchbaum beim Beenden cachen"
	 */
	public boolean getLeaveBookTree(){
		return leaveBookTree;
	}
	
	/**
	 * Bestimmt ob der Buchbaum beim Beenden gecacht werden soll
	 */
	public void setLeaveBookTree(boolean value){
		leaveBookTree = value;
	}
	
	/**
	 * "Programm beim Start das letzte Buch oeffnen"
	 */
	public boolean getOpenLastBook(){
		return openLastBook;
	}
	
	/**
	 * Bestimmt ob beim Start das letzte Buch geoeffnet werden soll
	 */
	public void setOpenLastBook(boolean value){
		openLastBook = value;
	}
	
	/**
	 * "Nach dem Start folgendes Fenster zeigen:"
	 */
	public int getStartWindow(){
		return startWindow;
	}
	
	/**
	 * Bestimmt welches Fenster beim Starten angezeigt werden soll
	 */
	public void setStartWindow(int value){
		startWindow = value;
	}
		
	/**
	 * Setzt die Einstellungen auf ihre Standardwerte zurueck
	 */
	public void reset(){
		guiLang = I18nModule.getCurrentLanguageIndex();
		leaveBookTree = true;
		openLastBook = true;
		startWindow = 2;
	}
	
	/**
	 * Erzeugt die Einstellungen in einem String-Format 
	 * 			 welches im Logfile verwendet werden kann
	 */
	public String toLogString(){
		return String.format(
			    "[guiLang=%d,leaveBookTree=%b,openLastBook=%b,startWindow=%d]",
			    guiLang, leaveBookTree, openLastBook, startWindow);
	}
	
}

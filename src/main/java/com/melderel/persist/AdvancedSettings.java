package com.melderel.persist;

/**
 * 
 * Stellt die Optionen der Reiter Allgemein und
 * Verbesserung der Advanced Dialog Box zur Verfuegung
 * 
 */
public class AdvancedSettings {

	/**
	 * "Am Programm beteiligen"
	 */
	private boolean improveProgram;
	
	/**
	 * "Programm im Tray minimieren"
	 */
	private boolean minTrayIcon;
	
	/**
	 * Konstruktur initialisiert die Einstellungen mit ihren Default-Werten
	 */
	public AdvancedSettings(){
		reset();
	}
	
	/**
	 * Liefert true wenn sich der Benutzer am Programm beteiligen soll
	 */
	public boolean getImproveProgram(){
		return improveProgram;
	}
	
	/**
	 * Bestimmt ob sich der Benutzer am Programm beteiligen soll
	 */
	public void setImproveProgram(boolean value){
		improveProgram = value;
	}
	
	/**
	 * Liefert true wenn ein Icon zum Ein- und Ausblenden des Fensters an
	 * 		      der Taskleiste angezeigt werden soll
	 */
	public boolean getMinTrayIcon(){
		return minTrayIcon;
	}
	
	/**
	 * Bestimmt ob an der Taskleiste ein Icon zum Ein- und Ausblenden des Fensters
	 * 			 angezeigt werden soll
	 */
	public void setMinTrayIcon(boolean value){
		minTrayIcon = value;
	}
	
	/**
	 * Setzt die Einstellungen auf ihre Standardwerte zurueck
	 */
	public void reset(){
		improveProgram = true;
		minTrayIcon = true;
	}

	/**
	 * Liefert die Einstellungen in einem String-Format 
	 * 		  welches im Logfile verwendet werden kann
	 */	
	public String toLogString(){
		return String.format(
			    "[improveProgram=%b,minTrayIcon=%b]",
			    improveProgram, minTrayIcon);
	}
	
}

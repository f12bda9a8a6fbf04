package com.melderel.persist;

/**
 * Stellt die Optionen des Reiters Abspielprogramm zur Verfuegung
 * 
 */
public class PlayerSettings {

	/**
	 * Ausgabegeraet (Listenindex, 0 = Standardgeraet)
	 */
	private int outputDevice;
	
	/**
	 * "Buch nach dem Oeffnen automatisch abspielen"
	 */
	private boolean autoStartBook;
	
	/**
	 * "Kapitel nach der Auswahl automatisch abspielen"
	 */
	private boolean autoStartChapter;
	
	/**
	 * "Beenden bestaetigen"
	 */
	private boolean confirmClosing;
	
	/**
	 * Sprungweite beim Vor- und Zurueckspulen in Sekunden
	 */
	private int positionStep;
	
	/**
	 * "Lautstaerke beibehalten"
	 */
	private boolean retainVolume;
	
	/**
	 * Zuletzt eingestellte Lautstaerke (0..100)
	 */
	private int lastVolume;
	
	/**
	 * "Geschwindigkeit beibehalten"
	 */
	private boolean retainSpeed;
	
	/**
	 * Zuletzt eingestellte Geschwindigkeit (-95..95)
	 */
	private int lastSpeed;
	
	/**
	 * Konstruktur initialisiert die Einstellungen mit ihren Default-Werten
	 */
	public PlayerSettings(){
		reset();
	}
	
	/**
	 * Liefert: Ausgabegeraet (Listenindex, 0 = Standardgeraet)
	 */
	public int getOutputDevice(){
		return outputDevice;
	}
	
	/**
	 * Bestimmt: Ausgabegeraet (Listenindex, 0 = Standardgeraet)
	 */
	public void setOutputDevice(int value){
		outputDevice = value;
	}
	
	/**
	 * Liefert: "Buch nach dem Oeffnen automatisch abspielen"
	 */
	public boolean getAutoStartBook(){
		return autoStartBook;
	}
	
	/**
	 * Bestimmt: "Buch nach dem Oeffnen automatisch abspielen"
	 */
	public void setAutoStartBook(boolean value){
		autoStartBook = value;
	}
	
	/**
	 * Liefert: "Kapitel nach der Auswahl automatisch abspielen"
	 */
	public boolean getAutoStartChapter(){
		return autoStartChapter;
	}
	
	/**
	 * Bestimmt: "Kapitel nach der Auswahl automatisch abspielen"
	 */
	public void setAutoStartChapter(boolean value){
		autoStartChapter = value;
	}
	
	/**
	 * Liefert: "Beenden bestaetigen"
	 */
	public boolean getConfirmClosing(){
		return confirmClosing;
	}
	
	/**
	 * Bestimmt: "Beenden bestaetigen"
	 */
	public void setConfirmClosing(boolean value){
		confirmClosing = value;
	}
	
	/**
	 * Liefert: Sprungweite beim Vor- und Zurueckspulen in Sekunden
	 */
	public int getPositionStep(){
		return positionStep;
	}
	
	/**
	 * Bestimmt: Sprungweite beim Vor- und Zurueckspulen in Sekunden
	 */
	public void setPositionStep(int value){
		positionStep = value;
	}
	
	/**
	 * Liefert: "Lautstaerke beibehalten"
	 */
	public boolean getRetainVolume(){
		return retainVolume;
	}
	
	/**
	 * Bestimmt: "Lautstaerke beibehalten"
	 */
	public void setRetainVolume(boolean value){
		retainVolume = value;
	}
	
	/**
	 * Liefert: Zuletzt eingestellte Lautstaerke (0..100)
	 */
	public int getLastVolume(){
		return lastVolume;
	}
	
	/**
	 * Bestimmt: Zuletzt eingestellte Lautstaerke (0..100)
	 */
	public void setLastVolume(int value){
		lastVolume = value;
	}
	
	/**
	 * Liefert: "Geschwindigkeit beibehalten"
	 */
	public boolean getRetainSpeed(){
		return retainSpeed;
	}
	
	/**
	 * Bestimmt: "Geschwindigkeit beibehalten"
	 */
	public void setRetainSpeed(boolean value){
		retainSpeed = value;
	}
	
	/**
	 * Liefert: Zuletzt eingestellte Geschwindigkeit (-95..95)
	 */
	public int getLastSpeed(){
		return lastSpeed;
	}
	
	/**
	 * Bestimmt: Zuletzt eingestellte Geschwindigkeit (-95..95)
	 */
	public void setLastSpeed(int value){
		lastSpeed = value;
	}
	
	/**
	 * Setzt die Einstellungen auf ihre Standardwerte zurueck
	 */
	public void reset(){
		outputDevice = 0;
		autoStartBook = true;
		autoStartChapter = true;
		confirmClosing = true;
		positionStep = 30;
		retainVolume = true;
		lastVolume = 100;
		retainSpeed = true;
		lastSpeed = 0;
	}

	/**
	 * Liefert die Einstellungen in einem String-Format 
	 * 		  welches im Logfile verwendet werden kann
	 */	
	public String toLogString(){
		return String.format(
			    "[outputDevice=%d,autoStartBook=%b,autoStartChapter=%b,confirmClosing=%b,positionStep=%d,retainVolume=%b,lastVolume=%d,retainSpeed=%b,lastSpeed=%d]",
			    outputDevice, autoStartBook, autoStartChapter, confirmClosing, positionStep, retainVolume, lastVolume, retainSpeed, lastSpeed);
	}
	
}

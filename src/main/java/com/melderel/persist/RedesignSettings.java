package com.melderel.persist;

/**
 * Stellt die Optionen der Gestaltung (Menue Ansicht) zur Verfuegung
 * 
 */
public class RedesignSettings {

	/**
	 * Textansicht (0 = seitenweise, 1 = vollstaendig)
	 */
	private int textView;
	
	/**
	 * Zustand des Inhaltsverzeichnisses (0 = eingeklappt, 1 = ausgeklappt)
	 */
	private int treeState;
	
	/**
	 * "Symbolleiste anzeigen"
	 */
	private boolean showToolBar;
	
	/**
	 * "Statusleiste anzeigen"
	 */
	private boolean showStatusBar;
	
	/**
	 * "Buchtitel in der Titelleiste anzeigen"
	 */
	private boolean showInTitleBar;
	
	/**
	 * Konstruktur initialisiert die Einstellungen mit ihren Default-Werten
	 */
	public RedesignSettings(){
		reset();
	}
	
	/**
	 * Liefert: Textansicht (0 = seitenweise, 1 = vollstaendig)
	 */
	public int getTextView(){
		return textView;
	}
	
	/**
	 * Bestimmt: Textansicht (0 = seitenweise, 1 = vollstaendig)
	 */
	public void setTextView(int value){
		textView = value;
	}
	
	/**
	 * Liefert: Zustand des Inhaltsverzeichnisses (0 = eingeklappt, 1 = ausgeklappt)
	 */
	public int getTreeState(){
		return treeState;
	}
	
	/**
	 * Bestimmt: Zustand des Inhaltsverzeichnisses (0 = eingeklappt, 1 = ausgeklappt)
	 */
	public void setTreeState(int value){
		treeState = value;
	}
	
	/**
	 * Liefert: "Symbolleiste anzeigen"
	 */
	public boolean getShowToolBar(){
		return showToolBar;
	}
	
	/**
	 * Bestimmt: "Symbolleiste anzeigen"
	 */
	public void setShowToolBar(boolean value){
		showToolBar = value;
	}
	
	/**
	 * Liefert: "Statusleiste anzeigen"
	 */
	public boolean getShowStatusBar(){
		return showStatusBar;
	}
	
	/**
	 * Bestimmt: "Statusleiste anzeigen"
	 */
	public void setShowStatusBar(boolean value){
		showStatusBar = value;
	}
	
	/**
	 * Liefert: "Buchtitel in der Titelleiste anzeigen"
	 */
	public boolean getShowInTitleBar(){
		return showInTitleBar;
	}
	
	/**
	 * Bestimmt: "Buchtitel in der Titelleiste anzeigen"
	 */
	public void setShowInTitleBar(boolean value){
		showInTitleBar = value;
	}
	
	/**
	 * Setzt die Einstellungen auf ihre Standardwerte zurueck
	 */
	public void reset(){
		textView = 0;
		treeState = 0;
		showToolBar = true;
		showStatusBar = true;
		showInTitleBar = true;
	}

	/**
	 * Liefert die Einstellungen in einem String-Format 
	 * 		  welches im Logfile verwendet werden kann
	 */	
	public String toLogString(){
		return String.format(
			    "[textView=%d,treeState=%d,showToolBar=%b,showStatusBar=%b,showInTitleBar=%b]",
			    textView, treeState, showToolBar, showStatusBar, showInTitleBar);
	}
	
}

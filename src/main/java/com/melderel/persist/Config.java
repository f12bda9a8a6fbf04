/*
 * Groups the seven settings sections into one object, each created with its default constructor,
 * so the getters never return null unless a setter was passed null. Setters replace a whole
 * section by reference rather than copying it, so later changes to the passed object show through
 * here. toLogString joins the log strings of the sections in one fixed order.
 */
package com.melderel.persist;

/**
 * Klasse Config enthaelt Methoden zur Manipulierung der Einstellungen
 * 
 */
public class Config {

	/**
	 * Variable fuer Einstellungen Erweitert
	 */
	private AdvancedSettings advancedSettings = new AdvancedSettings();
	
	/**
	 * Variable fuer Einstellungen Anzeigen
	 */
	private DisplaySettings displaySettings = new DisplaySettings();
	
	/**
	 * Variable fuer Einstellungen Allgemein
	 */
	private GeneralSettings generalSettings = new GeneralSettings();
	
	/**
	 * Variable fuer Einstellungen Importieren
	 */
	private ImportSettings importSettings = new ImportSettings();
	
	/**
	 * Variable fuer Einstellungen Abspielprogramm
	 */
	private PlayerSettings playerSettings = new PlayerSettings();
	
	/**
	 * Variable fuer Einstellungen Gestaltung
	 */
	private RedesignSettings redesignSettings = new RedesignSettings();
	
	/**
	 * Variable fuer Einstellungen Synchronisieren
	 */
	private SyncSettings syncSettings = new SyncSettings();
	
	public AdvancedSettings getAdvanced(){
		return advancedSettings;
	}
	
	/**
	 * Any value is stored as given, including null, which would make toLogString throw a
	 * NullPointerException.
	 */
	public void setAdvanced(AdvancedSettings value){
		advancedSettings = value;
	}
	
	public DisplaySettings getDisplay(){
		return displaySettings;
	}
	
	public void setDisplay(DisplaySettings value){
		displaySettings = value;
	}
	
	public GeneralSettings getGeneral(){
		return generalSettings;
	}
	
	public void setGeneral(GeneralSettings value){
		generalSettings = value;
	}
	
	public ImportSettings getImport(){
		return importSettings;
	}
	
	public void setImport(ImportSettings value){
		importSettings = value;
	}
	
	public PlayerSettings getPlayer(){
		return playerSettings;
	}
	
	public void setPlayer(PlayerSettings value){
		playerSettings = value;
	}
	
	public RedesignSettings getRedesign(){
		return redesignSettings;
	}
	
	public void setRedesign(RedesignSettings value){
		redesignSettings = value;
	}
	
	public SyncSettings getSync(){
		return syncSettings;
	}
	
	public void setSync(SyncSettings value){
		syncSettings = value;
	}
	
	/**
	 * The order is advanced, display, general, import, player, redesign, sync, and no separator is
	 * added between the parts here.
	 */
	public String toLogString(){
		return advancedSettings.toLogString() +
			   displaySettings.toLogString() +
			   generalSettings.toLogString() +
			   importSettings.toLogString() +
			   playerSettings.toLogString() +
			   redesignSettings.toLogString() +
			   syncSettings.toLogString();
	}
	
}

package com.melderel.media;

/**
 * Interface zum Erkennen von Playerereignissen.
 *
 */

public interface PlayerListener {
	
	/**
	 * Aktion beim Schliessen
	 */
	public void onClose(PlayerEvent event);
	
	/**
	 * Aktion am Ende des Mediums
	 */
	public void onEndFile(PlayerEvent event);
	
	/**
	 * Aktion bei Positionsaenderung
	 */
	public void onNewPosition(PlayerEvent event);
	
	/**
	 * Aktion bei Geschwindigkeitsaenderung
	 */
	public void onNewSpeed(PlayerEvent event);
	
	/**
	 * Aktion bei Lautstaerkenaenderung
	 */
	public void onNewVolume(PlayerEvent event);
	
	/**
	 * Aktion beim Oeffnen
	 */
	public void onOpen(PlayerEvent event);
	
	/**
	 * Aktion bei Pausieren
	 */
	public void onPause(PlayerEvent event);

	/**
	 * Aktion bei Beginn des Abspielvorgangs
	 */
	public void onPlay(PlayerEvent event);

	/**
	 * Aktion beim Fortfahren
	 */
	public void onResume(PlayerEvent event);
	
	/**
	 * Aktion bei Stoppen
	 */
	public void onStop(PlayerEvent event);
	
}

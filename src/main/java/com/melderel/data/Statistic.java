package com.melderel.data;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Zaehlt, wie oft Funktionen des Programms benutzt werden. Die Zaehler werden
 * als BLOB in der Datenbank gespeichert und, wenn der Benutzer sich am Programm
 * beteiligt, an den Webservice gesendet.
 */
public class Statistic implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Zaehler je Funktion
	 */
	private HashMap<String, Integer> counters = new HashMap<>();

	/**
	 * "Am Programm beteiligen" (kommt bei jedem Start aus der Konfiguration)
	 */
	private transient boolean improveProgram = false;

	/**
	 * Erhoeht den Zaehler der Funktion, sofern sich der Benutzer am Programm beteiligt
	 */
	public void increment(String key)
	{
		if (improveProgram)
			counters.merge(key, 1, Integer::sum);
	}

	/**
	 * Setzt alle Zaehler zurueck (nach erfolgreichem Senden)
	 */
	public void clear()
	{
		counters.clear();
	}

	public boolean getImproveProgram()
	{
		return improveProgram;
	}

	public void setImproveProgram(boolean value)
	{
		improveProgram = value;
	}
}

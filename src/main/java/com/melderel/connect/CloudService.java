package com.melderel.connect;

import com.melderel.persist.Config;
import com.melderel.persist.DatabaseManager;
import com.melderel.persist.JwaMedium;

import java.io.File;

import shared.util.StringList;

public abstract class CloudService extends ExternalService
{
	protected Config config;
	protected DatabaseManager database;
	protected File file;

	/**
	 * <PRE>
	 * Diese Methode fügt ein Medium hinzu.
	 *
	 * &#64;param medium the medium to add.
	 * </PRE>
	 */
	public abstract void add(JwaMedium medium);

	/**
	 * <PRE>
	 * Lädt eine Zip-Datei aus dem Cloud-Speicher herunter.
	 *
	 * &#64;param zipFile
	 * &#64;param deviceURN
	 * &#64;throws CloudException
	 * </PRE>
	 */
	public abstract void downloadZipFile(File zipFile, String deviceURN) throws CloudException;

	/**
	 * <PRE>
	 * Listet alle im Cloud-Speicher vorhandenen Zip-Backups auf.
	 *
	 * &#64;param backupFileList a String list.
	 * &#64;throws CloudException
	 * </PRE>
	 */
	public abstract void listZipFiles(StringList backupFileList) throws CloudException;

	/**
	 * <PRE>
	 * Importiert alle Medien aus dem Cloud-Speicher in die lokale Datenbank.
	 *
	 * &#64;throws CloudException
	 * </PRE>
	 */
	public abstract void pull() throws CloudException;

	/**
	 * <PRE>
	 * Exportiert alle Medien in den Cloud-Speicher.
	 *
	 * &#64;throws CloudException
	 * </PRE>
	 */
	public abstract void push() throws CloudException;

	/**
	 * <PRE>
	 * Lädt eine Zip-Datei in den Cloud-Speicher hoch.
	 *
	 * &#64;param zipFile
	 * &#64;param deviceURN
	 * &#64;throws CloudException
	 * </PRE>
	 */
	public abstract void uploadZipFile(File zipFile, String deviceURN) throws CloudException;

	/**
	 * <PRE>
	 * Diese Methode setzt das Config Objekt.
	 *
	 * &#64;param config the config to set
	 * </PRE>
	 */
	public void setConfig(Config config)
	{
		this.config = config;
	}

	/**
	 * <PRE>
	 * Diese Methode setzt das Database Objekt.
	 *
	 * &#64;param database the database to set
	 * </PRE>
	 */
	public void setDatabase(DatabaseManager database)
	{
		this.database = database;
	}

	/**
	 * <PRE>
	 * Diese Methode setzt das Java-Datei Objekt.
	 *
	 * &#64;param file the file to set
	 * </PRE>
	 */
	public void setFile(File file)
	{
		this.file = file;
	}
}

package com.melderel.data;

import com.melderel.i18n.I18nModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Verwaltet den Ort der Bibliothek (Wurzelordner mit Daten-, Medien- und
 * Austauschordner, Datenbank, Sync- und Logdatei) und die wenigen Einstellungen,
 * die schon vor der Datenbank gebraucht werden. Diese liegen in einer
 * Properties-Datei im Benutzerordner.
 */
public class UserCatalog
{
	/**
	 * Standardordner fuer den Import
	 */
	public static final File MUSIC_FOLDER = new File(System.getProperty("user.home"), "Music");

	private static final String DATA_FOLDER = "Data";
	private static final String MEDIA_FOLDER = "Media";
	private static final String SHARE_FOLDER = "Share";
	private static final String DATABASE_FILE = "Melderel.db";
	private static final String SYNC_FILE = "Melderel.json";
	private static final String LOG_FILE = "Melderel.log";

	private static final String KEY_MEDIATHEK = "mediathek";
	private static final String KEY_ROOT_FOLDER = "rootFolder";
	private static final String KEY_UPDATE_TIMESTAMP = "updateTimestamp";

	private final Logger log = Logger.getLogger(UserCatalog.class.getName());

	private final String[] args;
	private final File settingsFile;
	private boolean mediathek;
	private File rootFolder;
	private long updateTimestamp;
	private boolean markForRestart = false;

	/**
	 * Liest die Einstellungen aus der Properties-Datei.
	 * @param args Programmargumente (fuer einen Neustart)
	 */
	public UserCatalog(String[] args)
	{
		this.args = args == null ? new String[0] : args.clone();
		settingsFile = new File(new File(System.getProperty("user.home"), ".melderel"), "catalog.properties");

		Properties props = new Properties();
		if (settingsFile.exists())
		{
			try (InputStream in = new FileInputStream(settingsFile))
			{
				props.load(in);
			}
			catch (IOException e)
			{
				log.warning(e.toString());
			}
		}
		mediathek = Boolean.parseBoolean(props.getProperty(KEY_MEDIATHEK, "false"));
		rootFolder = new File(props.getProperty(KEY_ROOT_FOLDER,
				new File(System.getProperty("user.home"), "Melderel").toString())).getAbsoluteFile();
		updateTimestamp = Long.parseLong(props.getProperty(KEY_UPDATE_TIMESTAMP, "0"));
	}

	/**
	 * true, wenn der Ordner eine Bibliothek enthaelt (Datenbank im Datenordner).
	 */
	public static boolean containsMedia(String path)
	{
		return new File(new File(path, DATA_FOLDER), DATABASE_FILE).exists();
	}

	/**
	 * true, wenn ein uebergeordneter Ordner (nicht der Ordner selbst) eine Bibliothek enthaelt.
	 */
	public static boolean isSubFolderOfMedia(String path)
	{
		File parent = new File(path).getAbsoluteFile().getParentFile();
		while (parent != null)
		{
			if (containsMedia(parent.toString()))
				return true;
			parent = parent.getParentFile();
		}
		return false;
	}

	/**
	 * Legt Wurzel-, Daten-, Medien- und Austauschordner an, falls noetig.
	 * @throws IOException wenn ein Ordner nicht angelegt oder nicht beschrieben werden kann
	 */
	public void checkFileStructure() throws IOException
	{
		for (File folder : new File[] { rootFolder, getDataFolder(), getMediaFolder(), getShareFolder() })
		{
			if ((!folder.isDirectory() && !folder.mkdirs()) || !folder.canWrite())
				throw new IOException(String.format(I18nModule.getString("catalog_folder_error"), folder));
		}
	}

	public File getDataFolder()
	{
		return new File(rootFolder, DATA_FOLDER);
	}

	public File getDatabaseFile()
	{
		return new File(getDataFolder(), DATABASE_FILE);
	}

	public File getLogFile()
	{
		return new File(getDataFolder(), LOG_FILE);
	}

	public boolean getMarkForRestart()
	{
		return markForRestart;
	}

	public void setMarkForRestart(boolean value)
	{
		markForRestart = value;
	}

	public File getMediaFolder()
	{
		return new File(rootFolder, MEDIA_FOLDER);
	}

	public boolean getMediathek()
	{
		return mediathek;
	}

	public void setMediathek(boolean value)
	{
		mediathek = value;
	}

	public File getRootFolder()
	{
		return rootFolder;
	}

	public void setRootFolder(File value)
	{
		rootFolder = value.getAbsoluteFile();
	}

	public File getShareFolder()
	{
		return new File(rootFolder, SHARE_FOLDER);
	}

	public File getSyncFile()
	{
		return new File(getDataFolder(), SYNC_FILE);
	}

	public long getUpdateTimestamp()
	{
		return updateTimestamp;
	}

	public void setUpdateTimestamp(long value)
	{
		updateTimestamp = value;
	}

	/**
	 * Speichert die Einstellungen in der Properties-Datei.
	 */
	public void refresh()
	{
		Properties props = new Properties();
		props.setProperty(KEY_MEDIATHEK, Boolean.toString(mediathek));
		props.setProperty(KEY_ROOT_FOLDER, rootFolder.toString());
		props.setProperty(KEY_UPDATE_TIMESTAMP, Long.toString(updateTimestamp));
		settingsFile.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(settingsFile))
		{
			props.store(out, "Melderel");
		}
		catch (IOException e)
		{
			log.severe(e.toString());
		}
	}

	/**
	 * Startet das Programm mit denselben Argumenten in einer neuen JVM.
	 */
	public void restart()
	{
		List<String> command = new ArrayList<>();
		command.add(new File(new File(System.getProperty("java.home"), "bin"), "java").toString());
		command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add("com.melderel.Launcher");
		command.addAll(Arrays.asList(args));
		try
		{
			new ProcessBuilder(command).inheritIO().start();
		}
		catch (IOException e)
		{
			log.severe(e.toString());
		}
	}
}

/*
 * Keeps settings and per-medium playback state in step through one JSON file in the root of a
 * Dropbox account, and also lists, uploads and downloads zip files there. pull() downloads the
 * remote JSON over the local file, records its revision and merges the decoded TransferObject into
 * the Config and the DatabaseManager. push() serializes the current Config plus the mediums queued
 * through add() and uploads them. push depends on the revision and the failure flag that pull
 * leaves behind. Each Dropbox call builds a fresh client from the configured token, and every
 * failure is rethrown as a DriveAccessException with a localized message.
 */
package com.melderel.connect;

import com.dropbox.core.DbxClient;
import com.dropbox.core.DbxEntry;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.DbxWriteMode;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.melderel.i18n.I18nModule;
import com.melderel.persist.Config;
import com.melderel.persist.DBRuntimeException;
import com.melderel.persist.DatabaseManager;
import com.melderel.persist.DisplaySettings;
import com.melderel.persist.GeneralSettings;
import com.melderel.persist.ImportSettings;
import com.melderel.persist.JwaBookmark;
import com.melderel.persist.JwaMedium;
import com.melderel.persist.JwaMediumList;
import com.melderel.persist.JwaNote;
import com.melderel.persist.PlayerSettings;
import com.melderel.persist.RedesignSettings;
import com.melderel.persist.SyncSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Locale;
import java.util.logging.Logger;

import shared.util.FileHelper;
import shared.util.StringList;

public class DropboxSyncer
{

	private final static Logger log = Logger.getLogger(DropboxSyncer.class.getName());

	private Config config;
	private DatabaseManager database;
	private File file;
	/**
	 * Mediums queued by add() for the next push, where they are serialized together with the
	 * config.
	 */
	private JwaMediumList mediums;
	/**
	 * Set when any step of pull fails; while true, push uploads nothing.
	 */
	private boolean pullFailed;
	/**
	 * Dropbox revision of the remote JSON read by the last pull; null makes push add a new file
	 * instead of updating a revision.
	 */
	private String revisionToReplace;

	public DropboxSyncer(Config config, File file, DatabaseManager database)
	{
		this.config = config;
		this.database = database;
		this.file = file;
		this.mediums = new JwaMediumList();
		this.pullFailed = false;
		this.revisionToReplace = null;
	}

	/**
	 * Holds one entry per medium as judged by indexOf, so adding a medium equal to one already
	 * queued replaces it instead of duplicating it.
	 */
	public void add(JwaMedium m)
	{
		int index = this.mediums.indexOf(m);
		if (index == -1)
		{
			// add medium
			this.mediums.add(m);
		}
		else
		{
			// replace medium
			this.mediums.set(index, m);
		}
	}

	/**
	 * The local file is opened, and so truncated, before the client is built, so it is left empty
	 * if the download then fails.
	 */
	public void downloadZipFile(File file, String fileName) throws DriveAccessException
	{

		try (FileOutputStream os = new FileOutputStream(file))
		{

			DbxClient client = getClient(this.config.getSync().getAccessToken());
			client.getFile("/" + fileName, null, os);

		}
		catch (Exception ex)
		{
			throw new DriveAccessException(I18nModule.getString("dropbox_transfer_error"), ex);
		}

	}

	public boolean isActive()
	{
		// An empty token counts as inactive even when Dropbox is enabled.
		return this.config.getSync().getDropboxEnabled() && !this.config.getSync().getAccessToken().isEmpty();
	}

	public boolean isSomethingToSync()
	{
		return this.config.getSync().getIncludeSettings() || this.config.getSync().isIncludeOptionChecked();
	}

	/**
	 * Appends to the caller's list without clearing it, taking only names with a .zip extension
	 * from the Dropbox root.
	 */
	public void listZipFiles(StringList list) throws DriveAccessException
	{

		try
		{

			DbxClient client = getClient(this.config.getSync().getAccessToken());
			DbxEntry.WithChildren response = client.getMetadataWithChildren("/");

			for (DbxEntry child : response.children)
			{
				String name = child.name;
				if (FileHelper.hasExtension(name, ".zip"))
				{
					list.add(name);
				}
			}

		}
		catch (Exception ex)
		{
			throw new DriveAccessException(I18nModule.getString("dropbox_list_error"), ex);
		}

	}

	public void pull() throws DriveAccessException
	{
		log.info("pull=" + this.file.toString());

		// if there is no remote file, this.revisionToReplace will be null
		// and push() will add a new file to the Dropbox
		try (FileOutputStream os = new FileOutputStream(this.file))
		{
			DbxClient client = getClient(this.config.getSync().getAccessToken());
			// A null result means no remote file exists; pull then clears the revision and returns
			// without touching config or database.
			DbxEntry.File fileReplace = client.getFile("/" + this.file.getName(), null, os);
			if (fileReplace != null)
			{
				this.revisionToReplace = fileReplace.rev;
			}
			else
			{
				this.revisionToReplace = null;
				return;
			}
		}
		catch (DbxException.InvalidAccessToken ex)
		{
			this.pullFailed = true;
			throw new DriveAccessException(I18nModule.getString("dropbox_sync_invalid_token"), ex);
		}
		catch (Exception ex)
		{
			this.pullFailed = true;
			throw new DriveAccessException(I18nModule.getString("dropbox_sync_error"), ex);
		}

		try
		{
			// Runs after the stream is closed, so the download is fully written before it is read
			// back.
			TransferObject to = jsonDeserialize(this.file);
			setupDatabase(to);
		}
		catch (Exception ex)
		{
			this.pullFailed = true;
			throw new DriveAccessException(I18nModule.getString("dropbox_sync_error"), ex);
		}

	}

	public void push() throws DriveAccessException
	{
		log.info("push=" + this.file.toString());

		// After a failed pull only a warning is logged, so the remote file is not overwritten with
		// state that was never merged with it.
		if (this.pullFailed)
		{
			log.warning("pullFailed is true");
			return;
		}

		try
		{
			// Overwrites the downloaded copy in the local sync file with the current state before
			// uploading it.
			jsonSerialize(this.file);
		}
		catch (Exception ex)
		{
			throw new DriveAccessException(I18nModule.getString("dropbox_sync_error"), ex);
		}

		try (FileInputStream is = new FileInputStream(this.file))
		{

			DbxWriteMode writeMode;
			// Chooses update mode only when pull found a remote revision, tying the upload to the
			// revision that was read.
			if (this.revisionToReplace == null)
			{
				writeMode = DbxWriteMode.add();
			}
			else
			{
				writeMode = DbxWriteMode.update(this.revisionToReplace);
			}

			DbxClient client = getClient(this.config.getSync().getAccessToken());
			client.uploadFile("/" + this.file.getName(), writeMode, this.file.length(), is);
		}
		catch (DbxException.InvalidAccessToken ex)
		{
			throw new DriveAccessException(I18nModule.getString("dropbox_sync_invalid_token"), ex);
		}
		catch (Exception ex)
		{
			throw new DriveAccessException(I18nModule.getString("dropbox_sync_error"), ex);
		}

	}

	/**
	 * Always uses add mode, so it never updates an existing revision of the target path.
	 */
	public void uploadZipFile(File file, String fileName) throws DriveAccessException
	{

		try (FileInputStream is = new FileInputStream(file))
		{

			DbxClient client = getClient(this.config.getSync().getAccessToken());
			client.uploadFile("/" + fileName, DbxWriteMode.add(), file.length(), is);

		}
		catch (Exception ex)
		{
			throw new DriveAccessException(I18nModule.getString("dropbox_transfer_error"), ex);
		}

	}

	/**
	 * The app identifier and default locale form the request config, and the token is passed in
	 * its string form.
	 */
	private DbxClient getClient(AccessToken accessToken)
	{
		DbxRequestConfig config = new DbxRequestConfig("Melderel", Locale.getDefault().toString());
		return new DbxClient(config, accessToken.toString());
	}

	private TransferObject jsonDeserialize(File file) throws Exception
	{
		Gson gson = new Gson();
		try (JsonReader reader = new JsonReader(new FileReader(file)))
		{
			TransferObject transferObject = gson.fromJson(reader, TransferObject.class);
			// Validation runs before the object is returned, so a file that parses but fails it
			// aborts pull before any setting or database change.
			transferObject.validateObject();
			return transferObject;
		}
	}

	private void jsonSerialize(File file) throws Exception
	{
		TransferObject transferObject = new TransferObject(this.config, this.mediums);
		Gson gson = new Gson();
		String json = gson.toJson(transferObject);
		try (FileWriter writer = new FileWriter(file))
		{
			writer.write(json);
			writer.flush();
		}
	}

	/**
	 * Replaces each settings group with the remote one but keeps values local to this machine: the
	 * import start folder, the player output device, and the Dropbox token and enabled flag.
	 */
	private void setupDatabase(TransferObject to)
	{

		// Reads the include flag from the local config; the checks from the library block onward
		// read the sync settings just taken from the remote file.
		if (this.config.getSync().getIncludeSettings())
		{

			DisplaySettings ds = to.getConfig().getDisplay();
			this.config.setDisplay(ds);

			GeneralSettings gs = to.getConfig().getGeneral();
			this.config.setGeneral(gs);

			ImportSettings is = to.getConfig().getImport();
			is.setStartFolder(this.config.getImport().getStartFolder());
			this.config.setImport(is);

			PlayerSettings ps = to.getConfig().getPlayer();
			ps.setOutputDevice(this.config.getPlayer().getOutputDevice());
			this.config.setPlayer(ps);

			RedesignSettings r = to.getConfig().getRedesign();
			this.config.setRedesign(r);

			SyncSettings ss = to.getConfig().getSync();
			ss.setAccessToken(this.config.getSync().getAccessToken());
			ss.setDropboxEnabled(this.config.getSync().getDropboxEnabled());
			this.config.setSync(ss);

			log.config(this.config.toLogString());
		}

		if (this.config.getSync().isIncludeOptionChecked())
		{

			for (JwaMedium jm : to.getLibrary())
			{

				log.info("checksum=" + jm.getChecksum());
				try
				{

					// Media are matched by checksum; a DBRuntimeException for one medium is logged
					// and the loop continues with the next.
					long mediumid = this.database.getMediumIDForChecksum(jm.getChecksum());
					log.info("mediumid=" + mediumid);

					if (this.config.getSync().getIncludePosition())
					{
						// Remote access time and position overwrite the local ones with no
						// newer-wins comparison.
						this.database.updateLastAccessed(mediumid, jm.getAccessed());
						this.database.updateLastPosition(mediumid, jm.getLastPosition());
					}

					if (this.config.getSync().getIncludeBookmarks())
					{
						log.info("bookmarks.count=" + jm.getBookmarks().size());
						// Bookmarks are replaced wholesale, so an empty remote list clears the
						// local bookmarks.
						this.database.removeAllBookmarks(mediumid);
						for (JwaBookmark bookmark : jm.getBookmarks())
						{
							this.database.addBookmark(mediumid, bookmark);
						}
					}

					if (this.config.getSync().getIncludeNotes())
					{
						log.info("notes.count=" + jm.getNotes().size());
						// Notes follow the same delete-then-insert rule as bookmarks.
						this.database.removeAllNotes(mediumid);
						for (JwaNote note : jm.getNotes())
						{
							this.database.addNote(mediumid, note);
						}
					}

				}
				catch (DBRuntimeException ex)
				{
					log.severe(ex.toString());
				}
			}

		}
	}

}

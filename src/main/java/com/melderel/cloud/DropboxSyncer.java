package com.melderel.cloud;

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
import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
import java.util.logging.Logger;

import shared.util.FileHelper;
import shared.util.StringList;

/**
 * The DropboxSyncer is used to read or write to Dropbox.
 * 
 */
public class DropboxSyncer {
	
	/*
	 * Class members.
	 */
	private	static	final	Logger			log					=	Logger.getLogger (DropboxSyncer.class.getName());
	
	private	Config				config;
	private	DatabaseManager		database;
	private JwaMediumList		mediums;
	private String				revisionToReplace;
	private	boolean				pullFailed;
	private File				file;

	/*
	 * Object methods.
	 */
	/**
	 * @param config referene to the client configuration.
	 * @param file local copy of the JSON file to upload / replace.
	 * @param database the database to update when pulling.
	 */
	public DropboxSyncer (Config config, File file, DatabaseManager database) {
		super();
		this.config					=	config;
		this.database				=	database;
		this.file					=	file;
		this.mediums				=	new JwaMediumList();
		this.pullFailed				=	false;
		this.revisionToReplace		=	null;
	}

	/**
	 * Adds a single object (media file) to the transfer list.
	 * 
	 * @param medium the medium to add.
	 */
	public void add (JwaMedium medium) {
		// indexOf relies on JwaMedium.equals, so a medium equal to one already queued replaces it
		// and the latest added wins.
		int ix = mediums.indexOf (medium);
		if (ix == -1)
			mediums.add (medium);
		else
			mediums.set (ix, medium);
	}
	
	/**
	 * Downloads a file from the root of the Dropbox account into a local file.
	 * 
	 * @param 	toFile		local file to write.
	 * @param 	fileName	name of the file on Dropbox.
	 * @throws 	DriveAccessException whenever something happens.
	 */
	public void downloadZipFile (File toFile, String fileName) throws DriveAccessException {
		try {
			// The local file is created or truncated before the download starts, so on failure it
			// may be left empty or partial.
			FileOutputStream outputStream = new FileOutputStream (toFile);
			try {
				getClient (config.getSync().getAccessToken()).getFile ("/" + fileName, null, outputStream);
			} finally {
				// Close errors are ignored so that they do not hide the transfer result.
				try {
					outputStream.close();
				} catch ( IOException e) {
					// nothing to do here.
				}
			}
		} catch (Exception e) {
			throw new DriveAccessException (I18nModule.getString ("dropbox_transfer_error"), e);
		}
	}
	
	/**
	 * This method checks if synchronization is in principal available. This is not the case if 
	 * Dropbox is disabled in the sync settings or if the client has not been registered with 
	 * Dropbox (the access token is not available).
	 * 
	 * @return	true when the synchronization is in a state where it could work.
	 */
	public boolean isActive () {
		if ( ! config.getSync().getDropboxEnabled())
			return false;
		
		// Precondition: getAccessToken must not return null. An empty token means the client was
		// never registered.
		if (config.getSync().getAccessToken().equals (""))
			return false;
		
		return true;
	}
	
	/**
	 * Check if there is something to synchronize.
	 * 
	 * @return true, when something could be uploaded to Dropbox.
	 */
	public boolean isSomethingToSync () {
		// Included settings always give something to sync. Without them, only the include option
		// decides.
		if (config.getSync().getIncludeSettings())
			return true;
		
		if ( ! config.getSync().isIncludeOptionChecked())
			return false;

		return true;
	}
	
	/**
	 * Creates a list of zip files available on the Dropbox account. All in the root directory of the account.
	 * 
	 * @param 	results	receives the zip file names available in the root of the account. Already filtered for 
	 * 			the ending (.zip).
	 * @throws 	DriveAccessException when there is anything wrong with the access to Dropbox.
	 */
	public void listZipFiles (StringList results) throws DriveAccessException {
        try {
            // Only the account root is listed. Names are appended to results without clearing it,
            // and on failure results may hold a partial list.
            DbxEntry.WithChildren listing = getClient (config.getSync().getAccessToken()).getMetadataWithChildren ("/");
            for (DbxEntry child : listing.children) {
                String fileName = child.name; 
                if (FileHelper.hasExtension (fileName, ".zip"))
                	results.add (fileName);
            }
		} catch (Exception e) {
			throw new DriveAccessException (I18nModule.getString ("dropbox_list_error"), e);
		}
	}
	
	/**
	 * Downloads the sync file from Dropbox and applies its settings and media data to the local
	 * configuration and database.
	 * 
	 * @throws DriveAccessException when there is anything wrong with the access to Dropbox.
	 */
	public void pull () throws DriveAccessException {
		
		log.info ("pull=" + file.toString());
		
		try {
			FileOutputStream outputStream = new FileOutputStream (file);
	        try {
	            DbxEntry.File downloadedFile = getClient (config.getSync().getAccessToken()).getFile ("/" + file.getName(), null, outputStream);
	            // getFile returns null when the file does not exist on Dropbox. The local file has
	            // already been truncated to empty by FileOutputStream, and nothing is applied.
	            if (downloadedFile != null)
	            	revisionToReplace = downloadedFile.rev;
	            else {
	            	revisionToReplace = null;
	            	//
	            	// No file on Dropbox yet: nothing to restore.
	            	//
	            	return;
	            }
	        } finally {
	            try {
	            	outputStream.close();
	            } catch (IOException e) {
	            	// nothing to do here.
	            }
	        }
		} catch (DbxException.InvalidAccessToken e) {
			// Setting pullFailed on every failure path blocks a later push from replacing remote
			// data this client never merged.
			pullFailed = true;
			throw new DriveAccessException (I18nModule.getString ("dropbox_sync_invalid_token"), e);
		} catch (Exception e) {
			pullFailed = true;
			throw new DriveAccessException (I18nModule.getString ("dropbox_sync_error"), e);
		}
		
		try {
			TransferObject to = jsonDeserialize (file);
			setupDatabase (to);
		} catch (Exception e) {
			pullFailed = true;
			throw new DriveAccessException (I18nModule.getString ("dropbox_sync_error"), e);
		}
	}
	
	/**
	 * Stores the current database to Dropbox. When the first file is stored, Dropbox will
	 * construct a file revision number, allowing the app to replace the current revision.
	 * 
	 * @throws DriveAccessException when there is anything wrong with the access to Dropbox.
	 */
	public void push () throws DriveAccessException {
		
		log.info ("push=" + file.toString());

		// Once a pull has failed, this instance never pushes again, because pullFailed is only
		// ever set to true. This keeps local state from overwriting a remote file that could not
		// be read or applied.
		if (pullFailed) {
			log.warning ("pullFailed is true");
			return;
		}
		
		try {
			// The file is written first so that file.length() below gives the size of the JSON
			// just written.
			jsonSerialize (file);
		} catch (Exception e) {
			throw new DriveAccessException (I18nModule.getString ("dropbox_sync_error"), e);
		}
		
		try {
			FileInputStream inputStream = new FileInputStream (file);
			try {
				DbxWriteMode writeMode;
				// Null means no remote revision was read by pull, so the upload creates the file.
				// Otherwise the upload is tied to the revision that pull downloaded.
				if (revisionToReplace == null)
					writeMode = DbxWriteMode.add ();
				else
					writeMode = DbxWriteMode.update (revisionToReplace);
	            getClient (config.getSync().getAccessToken()).uploadFile ("/" + file.getName(), writeMode, file.length(), inputStream);
			} finally {
				try {
					inputStream.close();
				} catch ( IOException e) {
					// nothing to do here.
				}
			}
		} catch (DbxException.InvalidAccessToken e) {
			throw new DriveAccessException (I18nModule.getString ("dropbox_sync_invalid_token"), e);
		} catch (Exception e) {
			throw new DriveAccessException (I18nModule.getString ("dropbox_sync_error"), e);
		}
	}
	
	/**
	 * Uploads a local file to the root of the Dropbox account.
	 * 
	 * @param 	fromFile	local file to upload.
	 * @param 	fileName	name of the file on Dropbox.
	 * @throws 	DriveAccessException whenever something happens.
	 */
	public void uploadZipFile (File fromFile, String fileName) throws DriveAccessException {
		try {
			FileInputStream inputStream = new FileInputStream (fromFile);
			try {
	            // Add mode is used because no revision is tracked for zip files.
	            getClient (config.getSync().getAccessToken()).uploadFile ("/" + fileName, DbxWriteMode.add(), fromFile.length(), inputStream);
			} finally {
				try {
					inputStream.close();
				} catch ( IOException e) {
					// nothing to do here.
				}
			}
		} catch (Exception e) {
			throw new DriveAccessException (I18nModule.getString ("dropbox_transfer_error"), e);
		}
	}
	
	/*
	 * Helper functions.
	 */
	private DbxClient getClient (String accessToken) {
		// A new client is built for every call, using the default locale string, for example
		// "de_DE".
		DbxRequestConfig dbxRequestConfig = new DbxRequestConfig("Melderel", Locale.getDefault().toString());
		return new DbxClient (dbxRequestConfig, accessToken);
	}
	
	private TransferObject jsonDeserialize (final File file) throws Exception {
		Gson gson = new Gson();
		JsonReader jsonReader = new JsonReader (new FileReader (file));
		try {
			TransferObject transferObject = gson.fromJson (jsonReader, TransferObject.class);
			// The parsed object is validated before any of it is applied to config or the
			// database.
			transferObject.validateObject();
			return transferObject;
		} finally {
			jsonReader.close();
		}
	}
	
	private void jsonSerialize (final File file) throws Exception { 
		TransferObject transferObject = new TransferObject (config, mediums);
		Gson gson = new Gson ();
		String jsonString = gson.toJson (transferObject);
		FileWriter writer = new FileWriter (file);
		try {
			writer.write (jsonString);
			writer.flush ();
		} finally { 
			writer.close ();
		}
	}
	
	private void setupDatabase (TransferObject to) {
		
		if (config.getSync().getIncludeSettings()) {
			//
			// Update all settings.
			//
			DisplaySettings dpy = to.getConfig().getDisplay();
			config.setDisplay (dpy);
			
			GeneralSettings gnrl = to.getConfig().getGeneral();
			config.setGeneral (gnrl);
			
			ImportSettings impt = to.getConfig().getImport();
			//
			// Keep importer dialog start directory from old settings.
			//
			impt.setStartFolder (config.getImport().getStartFolder());
			config.setImport (impt);
			
			PlayerSettings plyr = to.getConfig().getPlayer();
			//
			// Keep output device (soundcard) from old settings.
			//
			plyr.setOutputDevice (config.getPlayer().getOutputDevice());
			config.setPlayer (plyr);
			
			RedesignSettings rdsg = to.getConfig().getRedesign();
			config.setRedesign (rdsg);
			
			SyncSettings sync = to.getConfig().getSync();
			//
			// Keep access token and Dropbox enabled flag from old settings.
			//
			sync.setAccessToken (config.getSync().getAccessToken());
			sync.setDropboxEnabled (config.getSync().getDropboxEnabled());
			config.setSync (sync);
			
			log.config (config.toLogString());
		}
		
		// If settings were included, config.getSync() now returns the pulled SyncSettings, so the
		// include flags below come from the remote file, not the local ones.
		if (config.getSync().isIncludeOptionChecked()) {
			//
			// Setup media from checksums.
			//
			Iterator <JwaMedium> it = to.getLibrary().iterator();
			while (it.hasNext()) {
				JwaMedium medium = it.next();
				log.info ("checksum=" + medium.getChecksum());
				try {
					long mediumid = database.getMediumIDForChecksum (medium.getChecksum());
					log.info ("mediumid=" + mediumid);

					if (config.getSync().getIncludePosition()) {
						//
						// Copy accessed timestamp to the local database.
						//
						database.updateLastAccessed (mediumid, medium.getAccessed());
						//
						// Copy the last stored medium position to the local database.
						//
						database.updateLastPosition (mediumid, medium.getLastPosition());
					}
					
					if (config.getSync().getIncludeBookmarks()) {
						//
						// Copy bookmarks.
						//
						log.info ("bookmarks.count=" + medium.getBookmarks().size());
						//
						// Flush the old bookmarks for that medium and add, what was found in the JSON file.
						//
						database.removeAllBookmarks (mediumid);
						Iterator <JwaBookmark> it2 = medium.getBookmarks().iterator(); 
						while (it2.hasNext()) {
							JwaBookmark bookmark = it2.next();
							database.addBookmark (mediumid, bookmark);
						}
					}
					if (config.getSync().getIncludeNotes()) {
						//
						// Copy notes.
						//
						log.info ("notes.count=" + medium.getNotes().size());
						//
						// Flush the old notes for that medium and add, what was found in the JSON file.
						//
						database.removeAllNotes (mediumid);
						Iterator <JwaNote> it2 = medium.getNotes().iterator(); 
						while (it2.hasNext()) {
							JwaNote note = it2.next();
							database.addNote (mediumid, note);
						}
					}
				} catch (DBRuntimeException e) {
					// Medium for that checksum can't be found or database error:
					// this medium will not be restored.
					log.severe (e.toString());
				}
			}
		}
	}
}

/*
 * End of file.
 */

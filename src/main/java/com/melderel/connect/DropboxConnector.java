/*
 * Syncs the program's settings and library state with a JSON file in Dropbox, and moves zip files
 * to and from the Dropbox root. pull downloads the inherited file, remembers the server revision,
 * checks the parsed TransferObject and writes its settings and per-medium data into the inherited
 * config and database. push serializes the inherited config, plus the mediums gathered by add,
 * into that file and uploads it. The revision kept by pull is what push uses to choose its write
 * mode, so after a pull that finds nothing, push creates a new file.
 */
package com.melderel.connect;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DownloadError;
import com.dropbox.core.v2.files.DownloadErrorException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.melderel.i18n.I18nModule;
import com.melderel.persist.AdvancedSettings;
import com.melderel.persist.DBRuntimeException;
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
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import shared.util.FileHelper;
import shared.util.StringList;

public class DropboxConnector extends CloudService
{
    private static final Logger log = Logger.getLogger(DropboxConnector.class.getName());

    /**
     * Mediums queued through add; they form the library part of the JSON written by push.
     */
    private JwaMediumList mediums;
    /**
     * Server revision of the sync file seen by the last successful pull, or null when none was
     * found or the pull failed; push turns it into its write mode.
     */
    private String revisionToReplace;

    public DropboxConnector()
    {
        this.mediums = new JwaMediumList();
        this.revisionToReplace = null;
    }

    /**
     * Keeps one entry per medium as judged by the list's indexOf: an equal medium replaces the
     * stored one at its old position, otherwise the new one is appended at the end.
     */
    public void add(JwaMedium medium)
    {
        int index = this.mediums.indexOf(medium);
        if (index == -1)
            this.mediums.add(medium);
        else
            this.mediums.set(index, medium);
    }

    /**
     * Writes the current server copy of the named root-level file into destination; any failure,
     * from opening the local file to the Dropbox call, becomes a CloudException with the transfer
     * error text.
     */
    public void downloadZipFile(File destination, String fileName) throws CloudException
    {
        try
        {
            try (FileOutputStream out = new FileOutputStream(destination))
            {
                this.getClient(this.getAccessToken()).files().downloadBuilder("/" + fileName)
                        .withRev(null).download(out);
            }
        }
        catch (Exception e)
        {
            throw new CloudException(I18nModule.getString("dropbox_transfer_error"), e);
        }
    }

    /**
     * Appends to the caller's list the names of root-folder entries ending in .zip; the list is
     * not cleared first, so its earlier contents stay.
     */
    public void listZipFiles(StringList files) throws CloudException
    {
        try
        {
            final List<Metadata> result = this.getClient(this.getAccessToken()).files()
                    .listFolder("").getEntries();

            for (final Metadata file : result)
            {
                final String fileName = file.getName();
                if (FileHelper.hasExtension(fileName, ".zip"))
                    files.add(fileName);
            }
        }
        catch (Exception e)
        {
            throw new CloudException(I18nModule.getString("dropbox_list_error"), e);
        }
    }

    /**
     * Runs in two stages: a download, where a missing server file ends the call quietly with no
     * revision, then parsing and applying, which run only after a successful download.
     */
    public void pull() throws CloudException
    {
        log.info("pull=" + this.file.toString());

        // Cleared up front so that a failed download leaves push in add mode rather than updating
        // a stale revision.
        this.revisionToReplace = null;

        try (FileOutputStream out = new FileOutputStream(this.file))
        {
            final FileMetadata metadata = this.getClient(this.getAccessToken()).files()
                    .downloadBuilder("/" + this.file.getName()).withRev(null).download(out);

            this.revisionToReplace = metadata.getRev();
            log.info("rev=" + this.revisionToReplace);
        }
        catch (DownloadErrorException e)
        {
            final DownloadError error = e.errorValue;

            // Only a not-found path error counts as an empty server; every other download error is
            // reported as a sync failure.
            if (error.isPath() && error.getPathValue().isNotFound())
            {
                // Nothing stored on the server yet.
                this.revisionToReplace = null;
                return;
            }
            else
                throw new CloudException(I18nModule.getString("dropbox_sync_error"), e);
        }
        catch (InvalidAccessTokenException e)
        {
            // An invalid token gets its own message, apart from the general sync error.
            throw new CloudException(I18nModule.getString("dropbox_sync_invalid_token"), e);
        }
        catch (Exception e)
        {
            throw new CloudException(I18nModule.getString("dropbox_sync_error"), e);
        }

        try
        {
            // Parsing also validates the value ranges, so a file with out-of-range settings is
            // rejected before anything is written to config or database.
            TransferObject transferObject = this.jsonDeserialize(this.file);
            this.setupDatabase(transferObject);
        }
        catch (Exception e)
        {
            throw new CloudException(I18nModule.getString("dropbox_sync_error"), e);
        }
    }

    /**
     * Always serializes first; if writing the local file fails, nothing is uploaded.
     */
    public void push() throws CloudException
    {
        log.info("push=" + this.file.toString());

        try
        {
            this.jsonSerialize(this.file);
        }
        catch (Exception e)
        {
            throw new CloudException(I18nModule.getString("dropbox_sync_error"), e);
        }

        try (FileInputStream in = new FileInputStream(this.file))
        {
            // With a known revision the upload updates exactly that revision, so it conflicts
            // instead of overwriting a server file changed since the last pull; without one it
            // adds a new file.
            WriteMode writeMode = this.revisionToReplace == null ? WriteMode.ADD
                    : WriteMode.update(this.revisionToReplace);

            log.info("writeMode=" + writeMode.toString());

            // The client-modified time is taken from the local file just written.
            this.getClient(this.getAccessToken()).files()
                    .uploadBuilder("/" + this.file.getName()).withMode(writeMode)
                    .withClientModified(new Date(this.file.lastModified()))
                    .uploadAndFinish(in);

        }
        catch (InvalidAccessTokenException e)
        {
            throw new CloudException(I18nModule.getString("dropbox_sync_invalid_token"), e);
        }
        catch (Exception e)
        {
            throw new CloudException(I18nModule.getString("dropbox_sync_error"), e);
        }
    }

    /**
     * Uploads in add mode, so an existing file of the same name in the root is not overwritten.
     */
    public void uploadZipFile(File source, String fileName) throws CloudException
    {
        try (FileInputStream in = new FileInputStream(source))
        {
            this.getClient(this.getAccessToken()).files().uploadBuilder("/" + fileName)
                    .withMode(WriteMode.ADD)
                    .withClientModified(new Date(source.lastModified())).uploadAndFinish(in);

        }
        catch (Exception e)
        {
            throw new CloudException(I18nModule.getString("dropbox_transfer_error"), e);
        }
    }

    /**
     * Builds a new client for each call from the given token; no client is cached.
     */
    private DbxClientV2 getClient(String accessToken)
    {
        DbxRequestConfig config = DropboxEndpoint.requestConfig("Melderel");
        return new DbxClientV2(config, accessToken);
    }

    /**
     * The reader is closed by try-with-resources even when validation throws.
     */
    private TransferObject jsonDeserialize(File file) throws Exception
    {
        final Gson gson = new Gson();
        try (JsonReader reader = new JsonReader(new FileReader(file)))
        {
            final TransferObject result = gson.fromJson(reader, TransferObject.class);
            result.validateObject();

            return result;
        }
    }

    /**
     * Snapshots the inherited config and the queued mediums; the target file is overwritten, not
     * appended to.
     */
    private void jsonSerialize(File file) throws Exception
    {
        final TransferObject transfer = new TransferObject(this.config, this.mediums);

        final Gson gson = new Gson();
        String json = gson.toJson(transfer);

        try (FileWriter writer = new FileWriter(file))
        {
            writer.write(json);
            writer.flush();
        }
    }

    /**
     * Has two independent parts, each gated by the sync settings: first replacing the settings,
     * then copying position, bookmarks and notes into the database for each medium.
     */
    private void setupDatabase(TransferObject transferObject)
    {
        if (this.config.getSync().getIncludeSettings())
        {
            // General settings.

            final AdvancedSettings advanced = transferObject.getConfig().getAdvanced();
            this.config.setAdvanced(advanced);

            final DisplaySettings display = transferObject.getConfig().getDisplay();
            this.config.setDisplay(display);

            final GeneralSettings general = transferObject.getConfig().getGeneral();
            this.config.setGeneral(general);

            // Restore local settings.

            final ImportSettings imp = transferObject.getConfig().getImport();
            // The start folder is kept from the local config and copied into the incoming settings
            // before they replace the current ones.
            imp.setStartFolder(this.config.getImport().getStartFolder());
            this.config.setImport(imp);

            final PlayerSettings player = transferObject.getConfig().getPlayer();
            player.setOutputDevice(this.config.getPlayer().getOutputDevice());
            this.config.setPlayer(player);

            // Continue with general settings.

            final RedesignSettings redesign = transferObject.getConfig().getRedesign();
            this.config.setRedesign(redesign);

            // Restore local settings.

            final SyncSettings sync = transferObject.getConfig().getSync();
            // The service number stays local while the rest of the sync settings come from the
            // server.
            sync.setServiceNo(this.config.getSync().getServiceNo());
            this.config.setSync(sync);

            log.config(this.config.toLogString());
        }

        // This check reads the sync settings as they stand after the block above, so when settings
        // are included, the pulled flags decide which library data is applied.
        if (this.config.getSync().isIncludeOptionChecked())
        {
            for (JwaMedium medium : transferObject.getLibrary())
            {
                log.info("checksum=" + medium.getChecksum());

                try
                {
                    // Matching is by checksum; a lookup or update that throws DBRuntimeException
                    // is logged, only that medium is skipped, and the loop goes on.
                    long id = this.database.getMediumIDForChecksum(
                            medium.getChecksum());
                    log.info("mediumid=" + id);

                    if (this.config.getSync().getIncludePosition())
                    {
                        this.database.updateLastAccessed(id, medium.getAccessed());
                        this.database.updateLastPosition(id, medium.getLastPosition());
                    }

                    if (this.config.getSync().getIncludeBookmarks())
                    {
                        log.info("bookmarks.count=" + medium.getBookmarks().size());
                        // Existing bookmarks are removed before the pulled ones are added, so the
                        // server list replaces the local one rather than merging; an empty pulled
                        // list clears them.
                        this.database.removeAllBookmarks(id);

                        for (JwaBookmark bookmark : medium.getBookmarks())
                        {
                            this.database.addBookmark(id, bookmark);
                        }
                    }

                    if (this.config.getSync().getIncludeNotes())
                    {
                        log.info("notes.count=" + medium.getNotes().size());
                        // Follows the same replace-not-merge rule as for bookmarks.
                        this.database.removeAllNotes(id);

                        for (JwaNote note : medium.getNotes())
                        {
                            this.database.addNote(id, note);
                        }
                    }
                }
                catch (DBRuntimeException e)
                {
                    log.severe(e.toString());
                }
            }
        }
    }
}

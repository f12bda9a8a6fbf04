/*
 * Stores a library of categories, mediums, bookmarks, notes, keyboard shortcuts, external-service
 * credentials, one settings row and one serialized Statistic object in an SQLite database, and
 * loads them back into the caller's in-memory objects. The schema is built and migrated from SQL
 * scripts on the classpath through the onCreate and onUpgrade overrides. Most methods open a
 * readable or writable database handle from the inherited helper inside try-with-resources and
 * close it before returning, so no connection is kept between calls. Writes go through doInsert,
 * doUpdate and doDelete, which address rows by rowid or a where clause. Failures are rethrown as
 * DBRuntimeException with a message looked up in I18nModule.
 */
package com.melderel.persist;

import com.melderel.connect.CloudService;
import com.melderel.connect.ExternalService;
import com.melderel.connect.ServiceManager;
import com.melderel.data.Statistic;
import com.melderel.data.SupportedFormats;
import com.melderel.i18n.I18nModule;
import com.melderel.sqlite.ContentValues;
import com.melderel.sqlite.SQLiteCommandHelper;
import com.melderel.sqlite.SQLiteDatabase;
import com.melderel.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import shared.util.FileHelper;

/**
 * Row ids are the link between the database and the in-memory objects: inserts copy the new rowid
 * into the object, and later updates and deletes use that id, so an object must have been added or
 * loaded before it can be changed here.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    /**
     * The file's path string and the schema version are handed to SQLiteOpenHelper, which owns the
     * connection handling used by getReadableDatabase and getWritableDatabase.
     */
    public DatabaseManager(File file, int dbversion) {
        super(file.toString(), dbversion);
    }

    /**
     * Create the database with script from resource folder.
     * @param db SQLiteDatabase
     * @throws SQLException Database Exception
     */
    @Override
    public void onCreate(SQLiteDatabase db) throws SQLException {
        // getFileContent returns an empty string when the resource is absent, and doBatch then
        // executes nothing, so a missing script does not raise an error here.
        String script = getFileContent("/migrations/Create.txt");
        doBatch(db, script);
    }
    
    /**
     * Runs the migration script from resource folder for every version step.
     * @param db SQLiteDatabase
     * @param oldVersion Current version that should be upgraded.
     * @param newVersion Target version for the database.
     * @throws SQLException Database Exception
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) throws SQLException {
        // Each step runs its own script, so upgrading from 2 to 4 runs Version3.txt and then
        // Version4.txt; when oldVersion is not below newVersion the loop body never runs.
        for(int i = oldVersion + 1; i <= newVersion; i++) {
            String script = getFileContent(String.format("/migrations/Version%d.txt", i));
            doBatch(db, script);
        }
    }

    /**
     * add a new JwaBookmark to DB.
     * @param parent RowID of Medium
     * @param bookmark JwaBookmark
     * @throws com.melderel.persist.DBRuntimeException Database Exception
     */
    public void addBookmark(long parent, JwaBookmark bookmark) throws DBRuntimeException {
        // The bookmark is tied to its medium through the mediumid column, which loadBookmarks
        // later filters on.
        ContentValues values = new ContentValues();
        values.put("mediumid", parent);
        values.put("chaptnum", bookmark.getChapterNumber());
        values.put("posinaudio", bookmark.getPositionInAudio());
        long id = doInsert("tbl_bookmarks", values, I18nModule.getString("database_addbookmark_error"));
        // The rowid returned by doInsert becomes the bookmark's ID, which removeBookmark needs to
        // delete the same row.
        bookmark.setID(id);
    }

    /**
     * Add a new Category to an existing Category.
     * @param parent RowID of parent Category.
     * @param category The category that should be added.
     * @throws com.melderel.persist.DBRuntimeException Database Exception
     */
    public void addCategory(long parent, JwaCategory category) throws DBRuntimeException {
        // A parentid with no matching category row makes loadRepository attach the category to the
        // repository root, since the lookup falls back to it.
        ContentValues values = new ContentValues();
        values.put("parentid", parent);
        values.put("name", category.getText());
        long id = doInsert("tbl_categories", values, I18nModule.getString("database_addcategory_error"));
        category.setID(id);
    }

    /**
     * Add a new medium to an existing category.
     * @param parent RowID of the category.
     * @param medium The medium that should be added.
     * @throws com.melderel.persist.DBRuntimeException Database Exception
     */
    public void addMedium(long parent, JwaMedium medium) throws DBRuntimeException {
        String file = "";
        if (medium.getFile() != null) {
            file = medium.getFile().toString();
        } else if (medium.getURI() != null) {
            file = medium.getURI().toString();
        }
        ContentValues values = new ContentValues();
        values.put("categoryid", parent);
        values.put("name", medium.getText());
        values.put("file", file);
        values.put("checksum", medium.getChecksum());
        // The access time is stored as epoch milliseconds, so getAccessed must not return null
        // here.
        values.put("accessed", medium.getAccessed().getTime());
        // A new medium starts at chapter 0, position 0; updateLastPosition overwrites these two
        // columns later.
        values.put("chaptnum", 0);
        values.put("posinaudio", 0);
        long id = doInsert("tbl_mediums", values, I18nModule.getString("database_addmedium_error"));
        medium.setID(id);
    }

    /**
     * add a new JwaNote to DB.
     * @param parent RowID of Medium
     * @param note JwaNote
     * @throws com.melderel.persist.DBRuntimeException Database Exception
     */
    public void addNote(long parent, JwaNote note) throws DBRuntimeException {
        ContentValues values = new ContentValues();
        values.put("mediumid", parent);
        values.put("chaptnum", note.getChapterNumber());
        values.put("modified", note.getModified().getTime());
        values.put("note", note.getText());
        long id = doInsert("tbl_notes", values, I18nModule.getString("database_addnote_error"));
        note.setID(id);
    }

    /**
     * Cleanups the book repository and removes all entries with missing files or folders.
     * @param parent JwaCategory
     * @return Numbers of removed entries.
     * @throws com.melderel.persist.DBRuntimeException Database Exception
     */
    public int cleanupRepository(JwaCategory parent) throws DBRuntimeException {
        // Child categories are cleaned first, depth first, and their counts are added to this
        // level's total; categories themselves are never removed, only mediums.
        int removed = 0;
        for (JwaCategory category : parent.getCategories()) {
            removed += cleanupRepository(category);
        }
        // The loop walks a copy so that parent.removeMedium can change the category's own list
        // while the iteration is still running.
        JwaMediumList clonedMediums = (JwaMediumList)parent.getMediums().clone();
        for (JwaMedium medium : clonedMediums) {
            // Only mediums backed by a local file are checked; URI mediums have no file and are
            // always kept.
            if (medium.getFile() != null && !medium.getFile().exists()) {
                // The database row is deleted before the in-memory entry, so if removeMedium
                // throws, the medium stays in the tree and the count is not raised.
                removeMedium(medium);
                parent.removeMedium(medium);
                removed++;
            }
        }
        return removed;
    }
    
    /**
     * Search in DB for a medium by checksum.
     * @param checksum String
     * @return long RowID of the medium.
     * @throws com.melderel.persist.DBRuntimeException Database Exception, also when no medium was found.
     */
    public long getMediumIDForChecksum(String checksum) throws DBRuntimeException {
        // Zero serves as the not-found marker, so both an empty result and a stored rowid of 0 end
        // in the exception below.
        long mediumid = 0;
        String sql = "SELECT rowid FROM tbl_mediums WHERE checksum=?";
        try (SQLiteDatabase db = getReadableDatabase();
             PreparedStatement pstmt = db.prepareStatement(sql)) {
            pstmt.setString(1, checksum);
            try (ResultSet rs = pstmt.executeQuery()) {
                // If several mediums share the checksum, only the first row returned is used.
                if (rs.next()) {
                    mediumid = rs.getLong("rowid");
                }
            }
        } catch (Exception ex) {
            throw new DBRuntimeException(I18nModule.getString("database_getmediumid_error"), ex);
        }
        if (mediumid != 0) {
            return mediumid;
        }
        throw new DBRuntimeException(I18nModule.getString("database_getmediumid_error")); 
    }

    /**
     * Reads the stored config and loads it in memory.
     * @param config Config
     * @throws com.melderel.persist.DBRuntimeException Database Exception
     */
    public void loadConfig(Config config) throws DBRuntimeException {
        // Settings live in exactly one row with rowid 1, the same row saveConfig updates.
        String sql = "SELECT * FROM tbl_config WHERE rowid = 1";
        boolean ok = false;
        try (SQLiteDatabase db = getReadableDatabase();
             Statement stmt = db.createStatement();
             ResultSet rs = stmt.executeQuery(sql)) {
            if (rs.next()) {
                config.getGeneral().setStartWindow(rs.getInt("startwindow"));
                config.getGeneral().setOpenLastBook(rs.getBoolean("openlastbook"));
                config.getGeneral().setLeaveBookTree(rs.getBoolean("leavebooktree"));
                config.getGeneral().setGuiLanguage(rs.getInt("guilang"));
                config.getPlayer().setOutputDevice(rs.getInt("outputdevice"));
                config.getPlayer().setAutoStartBook(rs.getBoolean("autostartbook"));
                config.getPlayer().setAutoStartChapter(rs.getBoolean("autostartchapter"));
                config.getPlayer().setConfirmClosing(rs.getBoolean("confirmclosing"));
                config.getPlayer().setPositionStep(rs.getInt("positionstep"));
                config.getPlayer().setRetainVolume(rs.getBoolean("retainvolume"));
                config.getPlayer().setLastVolume(rs.getInt("lastvolume"));
                config.getPlayer().setRetainSpeed(rs.getBoolean("retainspeed"));
                config.getPlayer().setLastSpeed(rs.getInt("lastspeed"));
                // The stored integer is the enum ordinal written by saveConfig, so reordering
                // FormatType or StoreType constants changes how existing rows are read back.
                config.getDisplay().setSearchFormat(FormatType.valueOf(rs.getInt("searchformat")));
                config.getDisplay().setBookmarkFormat(FormatType.valueOf(rs.getInt("bookmarkformat")));
                config.getDisplay().setShowEntries(rs.getBoolean("showentries"));
                config.getDisplay().setLevelNumber(rs.getBoolean("levelnum"));
                config.getImport().setStoreType(StoreType.valueOf(rs.getInt("storetype")));
                config.getImport().setStartFolder(rs.getString("startfolder"));
                config.getImport().setDontAskForName(rs.getBoolean("dontaskforname"));
                config.getSync().setServiceNo(rs.getInt("serviceno"));
                config.getSync().setIncludeBookmarks(rs.getBoolean("includebookmarks"));
                config.getSync().setIncludeNotes(rs.getBoolean("includenotes"));
                config.getSync().setIncludePosition(rs.getBoolean("includeposition"));
                config.getSync().setIncludeSettings(rs.getBoolean("includesettings"));
                config.getAdvanced().setMinTrayIcon(rs.getBoolean("mintrayicon"));
                config.getAdvanced().setImproveProgram(rs.getBoolean("improveprogram"));
                config.getRedesign().setTextView(rs.getInt("textview"));
                config.getRedesign().setTreeState(rs.getInt("treestate"));
                config.getRedesign().setShowToolBar(rs.getBoolean("showtoolbar"));
                config.getRedesign().setShowStatusBar(rs.getBoolean("showstatusbar"));
                config.getRedesign().setShowInTitleBar(rs.getBoolean("showintitlebar"));
                ok = true;
            }
        } catch (Exception ex) {
            throw new DBRuntimeException(I18nModule.getString("database_loadconfig_error"), ex);
        }
        // ok stays false only when row 1 is missing, which is reported with the same message but
        // without a cause.
        if (!ok) {
            throw new DBRuntimeException(I18nModule.getString("database_loadconfig_error"));
        }
    }

    /**
     * Reads all stored external services and adds them to the ServiceManager.
     * @param serviceManager ServiceManager
     * @throws com.melderel.persist.DBRuntimeException Database Exception
     */
    public void loadExternalServices(ServiceManager serviceManager) throws DBRuntimeException {
        // The query yields one row per groupcode, sorted by name, so services sharing a group code
        // load as a single entry.
        String sql = "SELECT rowid, name, user, password, accesstoken FROM "
                + "tbl_services GROUP BY groupcode ORDER BY name";
        try (SQLiteDatabase db = getReadableDatabase();
             Statement stmt = db.createStatement();
             ResultSet rs = stmt.executeQuery(sql)) {
            while (rs.next()) {
                String name = rs.getString("name");
                // The connector class name comes from the service name with spaces removed, in the
                // package of ExternalService; a stored name "Foo Bar" loads the class
                // FooBarConnector from that package.
                String connector = new StringBuilder(ExternalService.class.getPackage().getName())
                    .append(".").append(name.replaceAll(" ", "")).append("Connector").toString();
                @SuppressWarnings("unchecked")
                Class<ExternalService> externalService = (Class<ExternalService>)Class.forName(connector);
                // newInstance needs an accessible no-argument constructor on the connector class;
                // a missing class or constructor aborts the loop, and services added before that
                // point stay in the manager.
                ExternalService service = externalService.newInstance();
                service.setID(rs.getLong("rowid"));
                service.setText(name);
                service.setUser(rs.getString("user"));
                service.setPassword(rs.getString("password"));
                service.setAccessToken(rs.getString("accesstoken"));
                // Every service goes into the general list, and those that also implement
                // CloudService are added to the cloud list as well, so a cloud service appears in
                // both.
                serviceManager.getServices().add(service);
                if (service instanceof CloudService) {
                    serviceManager.getCloudServices().add((CloudService)service);
                }
            }
        } catch (Exception ex) {
            throw new DBRuntimeException(I18nModule.getString("database_loadservices_error"), ex);
        }
    }

    /**
     * Loads the whole repository.
     * @param repository Repository
     * @throws com.melderel.persist.DBRuntimeException Database Exception
     */
    public void loadRepository(Repository repository) throws DBRuntimeException {
        // The first part of the union gives one row per category and medium pair, or one row with
        // a null medium for an empty category; the second part places mediums whose categoryid
        // matches no category under the pseudo-category 0 with parent 0; sorting by parentid and
        // lowercased names fixes the order in which categories and mediums are attached.
        String sql = "SELECT * FROM (SELECT "
            + "c.rowid AS [id], c.parentid, c.name AS [category], "
            + "m.rowid AS [mediumid], m.name AS [medium], m.file, m.checksum, m.accessed, "
            + "m.chaptnum, m.posinaudio "
            + "FROM tbl_categories c LEFT JOIN tbl_mediums m ON c.rowid=m.categoryid "
            // mediums in the root (no category row) belong to the repository (id 0)
            + "UNION ALL SELECT 0, 0, '', rowid, name, file, checksum, accessed, chaptnum, posinaudio "
            + "FROM tbl_mediums WHERE categoryid NOT IN (SELECT rowid FROM tbl_categories)) "
            + "ORDER BY parentid, LOWER(category), LOWER(medium)";
        try (SQLiteDatabase db = getReadableDatabase();
             Statement stmt = db.createStatement();
             ResultSet rs = stmt.executeQuery(sql)) {
            // Maps category id to its object; id 0 is the repository itself, so root mediums and
            // categories whose parentid is 0 attach straight to it.
            Map<Long,JwaCategory> map = new HashMap<>();
            // A LinkedHashMap keeps categories in first-seen order, which follows the query's
            // ORDER BY, so siblings are attached in name order during the pass below.
            Map<Long,Long> parents = new LinkedHashMap<>();
            map.put(0L, repository);
            while (rs.next()) {
                long id = rs.getLong("id");
                JwaCategory category = new JwaCategory();
                // A category spans one row per medium, so only its first row creates it and
                // records its parent; later rows reuse the stored object.
                if (!map.containsKey(id)) {
                    category.setID(id);
                    category.setText(rs.getString("category"));
                    parents.put(id, rs.getLong("parentid"));
                    map.put(category.getID(), category);
                } else {
                    category = map.get(id);
                }
                // An empty category comes out of the LEFT JOIN with a null mediumid, which getLong
                // returns as 0, so no medium is created for that row.
                long mediumid = rs.getLong("mediumid");
                if (mediumid != 0) {
                    JwaMedium medium = new JwaMedium();
                    medium.setAccessed(rs.getTimestamp("accessed"));
                    medium.setChecksum(rs.getString("checksum"));
                    medium.setID(mediumid);
                    medium.setText(rs.getString("medium"));
                    medium.getLastPosition().setChapterNumber(rs.getInt("chaptnum"));
                    medium.getLastPosition().setPositionInAudio(rs.getLong("posinaudio"));
                    String file = rs.getString("file");
                    // A web address becomes a RADIO medium held as a URI, and every other value is
                    // treated as a file path whose type comes from SupportedFormats.
                    if (file.startsWith("https://") || file.startsWith("http://")) {
                        try {
                            medium.setURI(new URI(file));
                            medium.setType(SupportedFormats.DocType.RADIO);
                        } catch (URISyntaxException ex) {
                            
                        }
                    } else {
                        medium.setFile(new File(file));
                        medium.setType(SupportedFormats.getDocTypeFor(medium.getFile()));
                    }
                    category.addMedium(medium);
                    // Each loaded medium is also added to the repository's last-accessed
                    // collection.
                    repository.getLastAccessed().add(medium);
                }
            }
            // second pass: a parent may come after its child (e.g. after moveCategory)
            for (Map.Entry<Long,Long> entry : parents.entrySet()) {
                // Categories are only linked after all rows are read; with category 7 whose parent
                // is 5, category 5 is attached to its own parent first (order follows parentid),
                // then 7 is attached to 5, and a parent id not in the map puts the category under
                // the repository.
                map.getOrDefault(entry.getValue(), repository).addCategory(map.get(entry.getKey()));
            }
        } catch (Exception ex) {
            throw new DBRuntimeException(I18nModule.getString("database_loadrepository_error"), ex);
        }
    }

    /**
     * Reads all stored shortcuts from DB and add into memory.
     * @param shortcuts JwaShortcutList
     * @throws com.melderel.persist.DBRuntimeException Database Exception
     */
    public void loadShortcuts(JwaShortcutList shortcuts) throws DBRuntimeException {
        String sql = "SELECT rowid, hotkey FROM tbl_shortcuts";
        try (SQLiteDatabase db = getReadableDatabase();
             Statement stmt = db.createStatement();
             ResultSet rs = stmt.executeQuery(sql)) {
            while (rs.next()) {
                int hotkey = rs.getInt("hotkey");
                // Rows whose hotkey fails JwaShortcut.isShortcut are skipped and do not reach the
                // list; the next saveShortcuts removes them from the table, because it deletes
                // every row before inserting.
                if (JwaShortcut.isShortcut(hotkey)) {
                    JwaShortcut shortcut = new JwaShortcut();
                    shortcut.setID(rs.getLong("rowid"));
                    shortcut.setData(hotkey);
                    shortcuts.add(shortcut);
                }
            }
        } catch (Exception ex) {
            throw new DBRuntimeException(I18nModule.getString("database_loadshortcuts_error"), ex);
        }
    }

    /**
     * Loads the Statistic instance from DB.
     * @return Statistic
     * @throws com.melderel.persist.DBRuntimeException Database Exception
     */
    public Statistic loadStatistic() throws DBRuntimeException {
        String sql = "SELECT data FROM tbl_statistic WHERE rowid = 1";
        // obj stays null when row 1 is missing or its data column is empty, and both cases raise
        // the exception below.
        Object obj = null;
        try (SQLiteDatabase db = getReadableDatabase();
             Statement stmt = db.createStatement();
             ResultSet rs = stmt.executeQuery(sql)) {
            if (rs.next()) {
                obj = getObjectFromBlob(rs, "data");
            }
        } catch (Exception ex) {
            throw new DBRuntimeException(I18nModule.getString("database_loadstat_error"), ex);
        }
        if (obj != null) {
            return (Statistic)obj;
        }
        throw new DBRuntimeException(I18nModule.getString("database_loadstat_error"));
    }

    /**
     * Only parentid changes; the in-memory tree is left to the caller, and the new order is sorted
     * out when loadRepository runs its second pass.
     */
    public void moveCategory(long newParent, JwaCategory category) throws DBRuntimeException {
        ContentValues values = new ContentValues();
        values.put("parentid", newParent);
        doUpdate("tbl_categories", values, category.getID(), I18nModule.getString("database_editcategory_error"));
    }

    /**
     * Only categoryid changes; a value that matches no category makes loadRepository place the
     * medium in the repository root.
     */
    public void moveMedium(long newParent, JwaMedium medium) throws DBRuntimeException {
        ContentValues values = new ContentValues();
        values.put("categoryid", newParent);
        doUpdate("tbl_mediums", values, medium.getID(), I18nModule.getString("database_editmedium_error"));
    }

    /**
     * Reloads bookmarks, notes and last position of the given Medium from DB.
     * @param medium JwaMedium
     * @throws com.melderel.persist.DBRuntimeException Database Exception
     */
    public void reloadMedium(JwaMedium medium) throws DBRuntimeException {
        // Each of the three loads opens its own database handle, and a failure in one stops the
        // later ones, so the medium may then be only partly refreshed.
        loadBookmarks(medium);
        loadLastPosition(medium);
        loadNotes(medium);
    }
    
    public void removeAllBookmarks(long mediumid) throws DBRuntimeException {
        // The id is appended as a long, so the where clause only ever holds digits after the
        // column name.
        String whereClause = new StringBuilder("mediumid=").append(mediumid).toString();
        doDelete("tbl_bookmarks", whereClause, I18nModule.getString("database_removeallbookmarks_error"));
    }

    public void removeAllNotes(long mediumid) throws DBRuntimeException {
        String whereClause = new StringBuilder("mediumid=").append(mediumid).toString();
        doDelete("tbl_notes", whereClause, I18nModule.getString("database_removeallnotes_error"));
    }

    public void removeBookmark(JwaBookmark bookmark) throws DBRuntimeException {
        String whereClause = new StringBuilder("rowid=").append(bookmark.getID()).toString();
        doDelete("tbl_bookmarks", whereClause, I18nModule.getString("database_removebookmark_error"));
    }

    /**
     * Mediums of the category are deleted before the category row itself, then child categories
     * are removed recursively with the same two steps.
     */
    public void removeCategory(JwaCategory category) throws DBRuntimeException {
        String whereClause = new StringBuilder("categoryid=").append(category.getID()).toString();
        doDelete("tbl_mediums", whereClause, I18nModule.getString("database_removecategory_error"));
        whereClause = new StringBuilder("rowid=").append(category.getID()).toString();
        doDelete("tbl_categories", whereClause, I18nModule.getString("database_removecategory_error"));
        // Children come from the in-memory category, so only subcategories present in its list are
        // deleted from the table.
        for (JwaCategory childCategory : category.getCategories()) {
            removeCategory(childCategory);
        }
    }

    /**
     * Only the tbl_mediums row is deleted; bookmarks and notes are removed through their own
     * methods.
     */
    public void removeMedium(JwaMedium medium) throws DBRuntimeException {
        String whereClause = new StringBuilder("rowid=").append(medium.getID()).toString();
        doDelete("tbl_mediums", whereClause, I18nModule.getString("database_removemedium_error"));
    }

    public void removeNote(JwaNote note) throws DBRuntimeException {
        String whereClause = new StringBuilder("rowid=").append(note.getID()).toString();
        doDelete("tbl_notes", whereClause, I18nModule.getString("database_removenote_error"));
    }

    /**
     * The row is chosen by id alone; the in-memory object's name is not changed here.
     */
    public void renameCategory(long id, String name) throws DBRuntimeException {
        ContentValues values = new ContentValues();
        values.put("name", name);
        doUpdate("tbl_categories", values, id, I18nModule.getString("database_editcategory_error"));
    }

    public void renameMedium(long id, String name) throws DBRuntimeException {
        ContentValues values = new ContentValues();
        values.put("name", name);
        doUpdate("tbl_mediums", values, id, I18nModule.getString("database_editmedium_error"));
    }

    /**
     * Each value is written to the column that loadConfig reads into the same setter, so adding a
     * setting means adding it in both methods and in a migration script.
     */
    public void saveConfig(Config config) throws DBRuntimeException {
        ContentValues values = new ContentValues();
        values.put("startwindow", config.getGeneral().getStartWindow());
        values.put("openlastbook", config.getGeneral().getOpenLastBook());
        values.put("leavebooktree", config.getGeneral().getLeaveBookTree());
        values.put("guilang", config.getGeneral().getGuiLanguage());
        values.put("outputdevice", config.getPlayer().getOutputDevice());
        values.put("autostartbook", config.getPlayer().getAutoStartBook());
        values.put("autostartchapter", config.getPlayer().getAutoStartChapter());
        values.put("confirmclosing", config.getPlayer().getConfirmClosing());
        values.put("positionstep", config.getPlayer().getPositionStep());
        values.put("retainvolume", config.getPlayer().getRetainVolume());
        values.put("lastvolume", config.getPlayer().getLastVolume());
        values.put("retainspeed", config.getPlayer().getRetainSpeed());
        values.put("lastspeed", config.getPlayer().getLastSpeed());
        // Enums are stored as their ordinal, the integer that loadConfig turns back through
        // FormatType.valueOf and StoreType.valueOf.
        values.put("searchformat", config.getDisplay().getSearchFormat().ordinal());
        values.put("bookmarkformat", config.getDisplay().getBookmarkFormat().ordinal());
        values.put("showentries", config.getDisplay().getShowEntries());
        values.put("levelnum", config.getDisplay().getLevelNumber());
        values.put("storetype", config.getImport().getStoreType().ordinal());
        values.put("startfolder", config.getImport().getStartFolder());
        values.put("dontaskforname", config.getImport().getDontAskForName());
        values.put("serviceno", config.getSync().getServiceNo());
        values.put("includebookmarks", config.getSync().getIncludeBookmarks());
        values.put("includenotes", config.getSync().getIncludeNotes());
        values.put("includeposition", config.getSync().getIncludePosition());
        values.put("includesettings", config.getSync().getIncludeSettings());
        values.put("mintrayicon", config.getAdvanced().getMinTrayIcon());
        values.put("improveprogram", config.getAdvanced().getImproveProgram());
        values.put("textview", config.getRedesign().getTextView());
        values.put("treestate", config.getRedesign().getTreeState());
        values.put("showtoolbar", config.getRedesign().getShowToolBar());
        values.put("showstatusbar", config.getRedesign().getShowStatusBar());
        values.put("showintitlebar", config.getRedesign().getShowInTitleBar());
        // This is an UPDATE of rowid 1 only, so it relies on that row existing already; nothing
        // here inserts it.
        doUpdate("tbl_config", values, 1, I18nModule.getString("database_saveconfig_error"));
    }

    /**
     * All instances of ExternalService will be saved to DB.
     * @param serviceManager ServiceManager
     * @throws com.melderel.persist.DBRuntimeException Database Exception
     */
    public void saveExternalServices(ServiceManager serviceManager) throws DBRuntimeException {
        // Only the credential columns are written, matched by each service's ID from
        // loadExternalServices; names and groupcode are left as they are, and no new rows are
        // inserted.
        for (ExternalService service : serviceManager.getServices()) {
            ContentValues values = new ContentValues();
            values.put("user", service.getUser());
            values.put("password", service.getPassword());
            values.put("accesstoken", service.getAccessToken());
            doUpdate("tbl_services", values, service.getID(), I18nModule.getString("database_saveservices_error"));
        }
    }

    /**
     * All keyboard shortcuts will be deleted and saved.
     * @param shortcuts JwaShortcutList
     * @throws com.melderel.persist.DBRuntimeException Database Exception
     */
    public void saveShortcuts(JwaShortcutList shortcuts) throws DBRuntimeException {
        // First delete all shortcuts
        doDelete("tbl_shortcuts", null, I18nModule.getString("database_saveshortcuts_error"));
        // then re-insert them
        for (JwaShortcut shortcut : shortcuts) {
            ContentValues values = new ContentValues();
            // Each shortcut is re-inserted with its existing ID as rowid, so the ids read by
            // loadShortcuts remain the same after a save.
            values.put("rowid", shortcut.getID());
            values.put("hotkey", shortcut.getData());
            doInsert("tbl_shortcuts", values, I18nModule.getString("database_saveshortcuts_error"));
        }
    }
    
    /**
     * Save the Statistic instance to DB.
     * @param statistic Statistic
     * @throws com.melderel.persist.DBRuntimeException Database Exception
     */
    public void saveStatistic(Statistic statistic) throws DBRuntimeException {
        // The whole Statistic object is kept as one serialized BLOB in row 1, the row
        // loadStatistic reads.
        String sql = "UPDATE tbl_statistic SET data = ? WHERE rowid = 1";
        try (SQLiteDatabase db = getWritableDatabase()) {
            // Serialization happens before the statement is prepared, so an object that cannot be
            // serialized fails before anything is sent to the database.
            byte[] buffer = getByteArrayFromObject(statistic);
            try (PreparedStatement pstmt = db.prepareStatement(sql)) {
                // The byte array length is passed along so the driver knows exactly how many bytes
                // to read from the stream.
                pstmt.setBinaryStream(1, new ByteArrayInputStream(buffer), buffer.length);
                pstmt.executeUpdate();
            }
        } catch (Exception ex) {
            throw new DBRuntimeException(I18nModule.getString("database_savestat_error"), ex);
        }
    }

    /**
     * Stored as epoch milliseconds in the same column addMedium fills.
     */
    public void updateLastAccessed(long mediumid, Date accessed) throws DBRuntimeException {
        ContentValues values = new ContentValues();
        values.put("accessed", accessed.getTime());
        doUpdate("tbl_mediums", values, mediumid, I18nModule.getString("database_updateaccessed_error"));
    }

    /**
     * Only the chapter number and audio position of the given bookmark are used; its own ID is
     * ignored.
     */
    public void updateLastPosition(long mediumid, JwaBookmark pos) throws DBRuntimeException {
        ContentValues values = new ContentValues();
        values.put("chaptnum", pos.getChapterNumber());
        values.put("posinaudio", pos.getPositionInAudio());
        doUpdate("tbl_mediums", values, mediumid, I18nModule.getString("database_updatelastpos_error"));
    }

    /**
     * Only the modified time and text are written; the chapter and the medium the note belongs to
     * keep their stored values.
     */
    public void updateNote(JwaNote note) throws DBRuntimeException {
        ContentValues values = new ContentValues();
        values.put("modified", note.getModified().getTime());
        values.put("note", note.getText());
        doUpdate("tbl_notes", values, note.getID(), I18nModule.getString("database_updatenote_error"));
    }

    /**
     * Splits the file content into single lines and execute the command line
     * by line against the database.
     * @param db SQLiteDatabase
     * @param script File content from the resource folder.
     * @throws SQLException Database Exception
     */
    private void doBatch(SQLiteDatabase db, String script) throws SQLException {
        SQLiteCommandHelper commandHelper = new SQLiteCommandHelper(db);
        // Every semicolon ends a command, so the scripts must not contain a semicolon inside a
        // literal or a compound statement.
        for (String line : script.split(";")) {
            String sql = line.trim();
            // Empty pieces, such as whitespace after the final semicolon, are skipped.
            if (!sql.equals("")) {
                // Each trimmed command goes through SQLiteCommandHelper.prepare, and every string
                // it returns is executed in order.
                for (String stmt : commandHelper.prepare(sql)) {
                    db.execSQL(stmt);
                }
            }
        }
    }

    /**
     * A simple delete command against a table.
     * @param table Table name
     * @param whereClause WHERE-clause for delete command without the WHERE keyword.
     * @param errmsg Error message when a exception occurs.
     * @throws com.melderel.persist.DBRuntimeException Database Exception
     */
    private void doDelete(String table, String whereClause, String errmsg) throws DBRuntimeException {
        // saveShortcuts passes a null where clause here to clear the whole table.
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.delete(table, whereClause, null);            
        } catch (Exception ex) {
            throw new DBRuntimeException(errmsg, ex);
        }
    }

    /**
     * A simple add command with given values.
     * @param table Table name.
     * @param values Key-Value pairs for the insert command.
     * @param errmsg Error message when a exception occurs.
     * @return long The rowid of inserted row.
     * @throws com.melderel.persist.DBRuntimeException Database Exception
     */
    private long doInsert(String table, ContentValues values, String errmsg) throws DBRuntimeException {
        long id = 0;
        try (SQLiteDatabase db = getWritableDatabase()) {
            // The inner insert result is returned only when it is non-zero; zero is treated as a
            // failed insert below.
            id = db.insert(table, null, values);
        } catch (Exception ex) {
            throw new DBRuntimeException(errmsg, ex);
        }
        if (id != 0) {
            return id;
        }
        throw new DBRuntimeException(errmsg);
    }

    /**
     * Updates the single row whose rowid equals id; the number of rows changed is not checked, so
     * a missing row passes without error.
     */
    private void doUpdate(String table, ContentValues values, long id, String errmsg) throws DBRuntimeException {
        try (SQLiteDatabase db = getWritableDatabase()) {
            String where = new StringBuilder("rowid=").append(id).toString();
            db.update(table, values, where, null);
        } catch (Exception ex) {
            throw new DBRuntimeException(errmsg, ex);
        }
    }

    /**
     * Converts any object to a byte array.
     * @param obj The serializable object.
     * @return byte[]
     * @throws IOException Serialization error
     */
    private byte[] getByteArrayFromObject(Object obj) throws IOException {
        byte[] bytes;
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            try (ObjectOutputStream out = new ObjectOutputStream(baos)) {
                // Standard Java serialization is used, so obj and everything it references must be
                // Serializable or writeObject throws an IOException.
                out.writeObject(obj);
                bytes = baos.toByteArray();
            }
        }
        return bytes;
    }

    /**
     * Get the MIGRATION script from the resource folder.
     * @param fileName Relative resource name
     * @return File content as string
     * @throws SQLException The script could not be read
     */
    private String getFileContent(String fileName) throws SQLException {
        String script = "";
        // The leading slash makes the name resolve from the classpath root, as used for the
        // /migrations scripts.
        InputStream stream = getClass().getResourceAsStream(fileName);
        if (stream != null) {
            try {
                script = FileHelper.readAllLines(stream);
            } catch (IOException ex) {
                // An IOException is wrapped as SQLException so it fits the exception signature of
                // onCreate and onUpgrade.
                throw new SQLException("Cannot read " + fileName, ex);
            }
        }
        return script;
    }

    /**
     * Converts a BLOB column from an SQL-Statement to the defined object.
     * @param rs A ResultSet instance.
     * @param columnName Column name for reading the content.
     * @return Object or null if the column is empty.
     * @throws ClassNotFoundException Class of the stored object not found
     * @throws IOException Deserialization error
     * @throws SQLException Database Exception
     */
    private Object getObjectFromBlob(ResultSet rs, String columnName) throws ClassNotFoundException, IOException, SQLException {
        InputStream binaryInput = rs.getBinaryStream(columnName);
        // A null stream or one reporting no bytes available gives null, which loadStatistic
        // reports as a load error.
        if (binaryInput != null && binaryInput.available() != 0) {
            try (ObjectInputStream in = new ObjectInputStream(binaryInput)) {
                return in.readObject();
            }
        }
        return null;
    }

    /**
     * Reads all stored JwaBookmarks for a JwaMedium.
     * @param medium JwaMedium
     * @throws com.melderel.persist.DBRuntimeException Database Exception
     */
    private void loadBookmarks(JwaMedium medium) throws DBRuntimeException {
        // Bookmarks are ordered by chapter and then by audio position, so the list follows their
        // order in the medium.
        String sql = new StringBuilder("SELECT rowid, chaptnum, posinaudio FROM tbl_bookmarks "
                + "WHERE mediumid=").append(medium.getID()).append(" ORDER BY chaptnum, posinaudio").toString();
        try (SQLiteDatabase db = getReadableDatabase();
             Statement stmt = db.createStatement();
             ResultSet rs = stmt.executeQuery(sql)) {
            // The list is cleared only after the query has run, so a failed query leaves the
            // previous bookmarks in place, while a failure during reading leaves a partial list.
            medium.getBookmarks().clear();
            while (rs.next()) {
                JwaBookmark bookmark = new JwaBookmark();
                bookmark.setID(rs.getLong("rowid"));
                bookmark.setChapterNumber(rs.getInt("chaptnum"));
                bookmark.setPositionInAudio(rs.getLong("posinaudio"));
                medium.getBookmarks().add(bookmark);
            }
        } catch (Exception ex) {
            throw new DBRuntimeException(I18nModule.getString("database_loadbookmarks_error"), ex);
        }
    }

    /**
     * Reads the last position of the medium.
     * @param medium JwaMedium
     * @throws com.melderel.persist.DBRuntimeException Database Exception
     */
    private void loadLastPosition(JwaMedium medium) throws DBRuntimeException {
        String sql = new StringBuilder("SELECT chaptnum, posinaudio FROM tbl_mediums "
                + "WHERE rowid=").append(medium.getID()).toString();
        try (SQLiteDatabase db = getReadableDatabase();
             Statement stmt = db.createStatement();
             ResultSet rs = stmt.executeQuery(sql)) {
            // With no row for the medium, the last position keeps its current values.
            if (rs.next()) {
                medium.getLastPosition().setChapterNumber(rs.getInt("chaptnum"));
                medium.getLastPosition().setPositionInAudio(rs.getLong("posinaudio"));
            }
        } catch (Exception ex) {
            throw new DBRuntimeException(I18nModule.getString("database_loadlastpos_error"), ex);
        }
    }

    /**
     * Reads all stored JwaNote for a JwaMedium.
     * @param medium JwaMedium
     * @throws com.melderel.persist.DBRuntimeException Database Exception
     */
    private void loadNotes(JwaMedium medium) throws DBRuntimeException {
        String sql = new StringBuilder("SELECT rowid, chaptnum, modified, note FROM tbl_notes "
                + "WHERE mediumid=").append(medium.getID()).append(" ORDER BY chaptnum").toString();
        try (SQLiteDatabase db = getReadableDatabase();
             Statement stmt = db.createStatement();
             ResultSet rs = stmt.executeQuery(sql)) {
            // Clearing before refilling lets reloadMedium replace the notes instead of appending
            // duplicates.
            medium.getNotes().clear();
            while (rs.next()) {
                JwaNote note = new JwaNote();
                note.setID(rs.getLong("rowid"));
                note.setChapterNumber(rs.getInt("chaptnum"));
                // The modified column holds epoch milliseconds written by addNote or updateNote,
                // turned back into a Date here.
                note.setModified(new Date(rs.getLong("modified")));
                note.setText(rs.getString("note"));
                medium.getNotes().add(note);
            }
        } catch (Exception ex) {
            throw new DBRuntimeException(I18nModule.getString("database_loadnotes_error"), ex);
        }
    }
}

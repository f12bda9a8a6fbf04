/*
 * Checks DatabaseManager against a fresh SQLite file in a JUnit temporary directory, opened anew
 * before each test at schema version 8. Each test writes through the manager's add, rename, move,
 * update, remove or save calls, then loads or reloads into a new object and compares, so what is
 * checked is the round trip through the file rather than the objects held in memory. The private
 * helpers build categories, media, bookmarks and shortcuts with fixed values. describe turns a
 * loaded category tree into one compact string, so a whole library can be compared in a single
 * assertion.
 */
package com.melderel.persist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.melderel.connect.DropboxConnector;
import com.melderel.connect.NullConnector;
import com.melderel.connect.ServiceManager;
import com.melderel.data.Statistic;
import com.melderel.data.SupportedFormats.DocType;
import com.melderel.data.UserCatalog;
import com.melderel.sqlite.SQLiteDatabase;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.HashSet;

import org.eclipse.swt.SWT;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatabaseManagerTest {

	/**
	 * JUnit injects a new empty directory for every test, so each database file starts without
	 * tables or rows.
	 */
	@TempDir
	Path dir;

	DatabaseManager database;

	@BeforeEach
	void open() {
		// The 8 passed here is the version the first test reads back from the file with
		// getVersion.
		database = new DatabaseManager(dir.resolve("Melderel.db").toFile(), 8);
	}

	@Test
	void newDatabaseGetsSchemaVersionAndDefaultConfig() throws Exception {
		Config config = new Config();
		// Loading from a database that holds no saved settings must fill the Config with defaults
		// and leave the schema version written.
		database.loadConfig(config);
		try (SQLiteDatabase db = database.getReadableDatabase()) {
			assertEquals(8, db.getVersion());
		}
		assertEquals(1, config.getGeneral().getGuiLanguage());
		assertEquals(30, config.getPlayer().getPositionStep());
		assertEquals(FormatType.ORDINAL_HEADING_POSITION, config.getDisplay().getBookmarkFormat());
		assertEquals(StoreType.LINK_ONLY, config.getImport().getStoreType());
		assertEquals(UserCatalog.MUSIC_FOLDER.toString(), config.getImport().getStartFolder());
		// Both log strings have their guiLang part (an optional minus and one digit) removed, so
		// the language, checked as 1 above, is ignored here, and every other loaded setting must
		// equal a new Config's defaults.
		assertEquals(new Config().toLogString().replaceAll("guiLang=-?\\d", ""),
				config.toLogString().replaceAll("guiLang=-?\\d", ""));
	}

	@Test
	void libraryComesBackAfterRenameMoveRemoveAndInTheRoot() throws Exception {
		// Tree before the changes: Krimis > Klassiker > Emil, Romane holding Radio and Gone, an
		// empty Leer, and Lose directly in the root (parent 0).
		JwaCategory krimis = category(0, "Krimis");
		JwaCategory klassiker = category(krimis.getID(), "Klassiker");
		JwaCategory romane = category(0, "Romane");
		JwaCategory leer = category(0, "Leer");
		JwaMedium emil = medium(klassiker.getID(), "Emil", new File(dir.toFile(), "emil/ncc.html"), null);
		medium(romane.getID(), "Radio", null, new URI("http://127.0.0.1/stream"));
		JwaMedium gone = medium(romane.getID(), "Gone", new File(dir.toFile(), "gone.txt"), null);
		medium(0, "Lose", new File(dir.toFile(), "lose/track 1.mp3"), null);

		database.renameCategory(romane.getID(), "Zeitgeschichte");
		database.renameMedium(emil.getID(), "Emil und die Detektive");
		// As the expected string below shows, the passed category (Krimis) goes under the category
		// with the given ID (Zeitgeschichte), not the other way round.
		database.moveCategory(romane.getID(), krimis);
		database.removeMedium(gone);
		database.removeCategory(leer);

		Repository repository = new Repository();
		database.loadRepository(repository);
		// The root's text is empty, so the string begins with "{". Leer and Gone are absent, and
		// the types follow from file or URI: ncc.html gives DAISY, the http URI RADIO, the mp3
		// AUDIO.
		assertEquals("{Zeitgeschichte{Krimis{Klassiker{|Emil und die Detektive:DAISY}|}|Radio:RADIO}|Lose:AUDIO}",
				describe(repository));
		// The three remaining media (Emil, Radio, Lose) are all in the last-accessed list, and the
		// removed Gone is not counted.
		assertEquals(3, repository.getLastAccessed().size());
		// Path Zeitgeschichte > Krimis > Klassiker > first medium, which is Emil after its rename.
		JwaMedium loaded = repository.getCategories().get(0).getCategories().get(0).getCategories().get(0).getMediums().get(0);
		assertEquals(emil.getID(), loaded.getID());
		assertEquals(emil.getFile(), loaded.getFile());
		assertEquals(emil.getChecksum(), loaded.getChecksum());
		assertEquals(emil.getAccessed(), loaded.getAccessed());
		assertEquals("", repository.getText());
		// The checksum "sum-Emil" was set by the helper before the rename and still finds the same
		// medium ID afterwards.
		assertEquals(emil.getID(), database.getMediumIDForChecksum(emil.getChecksum()));
	}

	@Test
	void deletingTheFilesOfABookKeepsWhatALinkInItsFolderPointsTo() throws Exception {
		// A music folder outside the book folder is reached from inside the book folder through a
		// symbolic link.
		Path music = Files.createDirectories(dir.resolve("Musik"));
		Files.writeString(music.resolve("lied.mp3"), "Ton");
		Path folder = Files.createDirectories(dir.resolve("Media/Emil"));
		Files.writeString(folder.resolve("ncc.html"), "<html/>");
		Files.createSymbolicLink(folder.resolve("Musik"), music);
		JwaMedium emil = medium(0, "Emil", folder.resolve("ncc.html").toFile(), null);
		emil.setType(DocType.DAISY);

		// The database row goes first; deleteLocalData then removes the files on disk and reports
		// success.
		database.removeMedium(emil);
		assertTrue(emil.deleteLocalData());
		assertEquals(folder.resolve("ncc.html").toFile(), emil.getFile(), "the medium keeps its file");
		// The emptied Media parent disappears as well, yet the file behind the link survives, so
		// the deletion does not follow the link into its target.
		assertFalse(Files.exists(dir.resolve("Media")));
		assertTrue(Files.exists(music.resolve("lied.mp3")));
	}

	@Test
	void bookmarksNotesAndLastPositionComeBackThroughReloadMedium() throws Exception {
		JwaMedium medium = medium(0, "Buch", new File(dir.toFile(), "buch.epub"), null);
		JwaBookmark first = bookmark(3, 1500);
		JwaBookmark second = bookmark(1, 200);
		database.addBookmark(medium.getID(), first);
		database.addBookmark(medium.getID(), second);
		JwaNote note = new JwaNote();
		note.setChapterNumber(2);
		note.setText("erste Fassung");
		note.setModified(new Date(1000000000000L));
		database.addNote(medium.getID(), note);
		// A blank note, added only so that removeNote has something to remove.
		JwaNote removed = new JwaNote();
		database.addNote(medium.getID(), removed);
		note.setText("zweite Fassung");
		note.setModified(new Date(1200000000000L));
		// The text and date are changed on the already added object and written back; the reload
		// must show only the second version.
		database.updateNote(note);
		database.removeNote(removed);
		database.removeBookmark(first);
		// The last position is stored apart from the bookmarks: the reload below still holds
		// exactly one bookmark.
		database.updateLastPosition(medium.getID(), bookmark(7, 4242));

		// A new medium carrying only the ID shows that reloadMedium fills bookmarks, notes and
		// last position from the database, not from an existing object.
		JwaMedium reloaded = new JwaMedium();
		reloaded.setID(medium.getID());
		database.reloadMedium(reloaded);
		assertEquals(1, reloaded.getBookmarks().size());
		assertEquals(second.getID(), reloaded.getBookmarks().get(0).getID());
		assertEquals(200, reloaded.getBookmarks().get(0).getPositionInAudio());
		// A newly built bookmark with the same chapter and position must be found in a set of the
		// loaded ones, so equals and hashCode must agree for the two objects.
		assertTrue(new HashSet<>(reloaded.getBookmarks()).contains(bookmark(1, 200)), "an equal bookmark is found by hash");
		assertEquals(1, reloaded.getNotes().size());
		assertEquals("zweite Fassung", reloaded.getNotes().get(0).getText());
		assertEquals(2, reloaded.getNotes().get(0).getChapterNumber());
		assertEquals(new Date(1200000000000L), reloaded.getNotes().get(0).getModified());
		assertEquals(7, reloaded.getLastPosition().getChapterNumber());
		assertEquals(4242, reloaded.getLastPosition().getPositionInAudio());

		database.removeAllBookmarks(medium.getID());
		database.removeAllNotes(medium.getID());
		// Reloading into the same object that still held one bookmark and one note must leave both
		// lists empty, so the reload replaces the lists instead of appending to them.
		database.reloadMedium(reloaded);
		assertTrue(reloaded.getBookmarks().isEmpty() && reloaded.getNotes().isEmpty());
	}

	@Test
	void configSavesAndLoads() throws Exception {
		Config config = new Config();
		// One setting or more is changed in each section; comparing the two log strings checks
		// them all at once.
		config.getGeneral().setGuiLanguage(0);
		config.getGeneral().setStartWindow(1);
		config.getPlayer().setLastSpeed(-40);
		config.getPlayer().setRetainVolume(false);
		config.getDisplay().setSearchFormat(FormatType.HEADING);
		config.getImport().setStoreType(StoreType.MAKE_COPY);
		config.getImport().setStartFolder(dir.toString());
		config.getSync().setServiceNo(1);
		config.getSync().setIncludeNotes(false);
		config.getAdvanced().setImproveProgram(false);
		config.getRedesign().setTreeState(1);
		config.getRedesign().setShowStatusBar(false);
		database.saveConfig(config);

		Config loaded = new Config();
		database.loadConfig(loaded);
		assertEquals(config.toLogString(), loaded.toLogString());
	}

	@Test
	void shortcutsSaveAndLoadAndTheDialogEditsCopies() throws Exception {
		JwaShortcutList shortcuts = new JwaShortcutList();
		shortcuts.add(shortcut("file_open_menu", SWT.MOD1 | 'O'));
		shortcuts.add(shortcut("help_about_menu", 0));
		shortcuts.add(shortcut("audio_playpause_menu", SWT.F5));

		// The clone's shortcuts can be changed without touching the original, as the next
		// assertion checks.
		JwaShortcutList copy = (JwaShortcutList)shortcuts.clone();
		copy.findShortcutByID("file_open_menu".hashCode()).setData(SWT.MOD1 | SWT.MOD2 | 'P');
		assertEquals(SWT.MOD1 | 'O', shortcuts.findShortcutByID("file_open_menu".hashCode()).getData());
		// help_about_menu holds 0, yet the lookup by data does not return it, so 0 matches no
		// shortcut.
		assertNull(copy.findShortcutByData(0));

		// The edited copy is saved, so the loaded list must hold Ctrl+Shift+P for file_open_menu.
		database.saveShortcuts(copy);
		JwaShortcutList loaded = new JwaShortcutList();
		database.loadShortcuts(loaded);
		assertEquals(3, loaded.size());
		// a cleared shortcut stays cleared instead of getting the program's default back
		assertEquals(0, loaded.findShortcutByID("help_about_menu".hashCode()).getData());
		assertEquals(SWT.MOD1 | SWT.MOD2 | 'P', loaded.findShortcutByID("file_open_menu".hashCode()).getData());
		assertEquals(SWT.F5, loaded.findShortcutByID("audio_playpause_menu".hashCode()).getData());
	}

	@Test
	void dropboxIsCloudServiceOneAndKeepsItsToken() throws Exception {
		ServiceManager services = new ServiceManager();
		database.loadExternalServices(services);
		// Index 0 is a NullConnector and index 1 the Dropbox connector, which is the index the
		// window test signs in with.
		assertInstanceOf(NullConnector.class, services.getCloudServices().get(0));
		assertInstanceOf(DropboxConnector.class, services.getCloudServices().get(1));
		assertEquals("Dropbox", services.getCloudServices().get(1).getText());

		services.getCloudServices().get(1).setAccessToken("token-1");
		database.saveExternalServices(services);
		ServiceManager reloaded = new ServiceManager();
		database.loadExternalServices(reloaded);
		assertEquals("token-1", reloaded.getCloudServices().get(1).getAccessToken());
		// A stored token alone is enough for the reloaded connector to report itself connected.
		assertTrue(reloaded.getCloudServices().get(1).isConnected());
	}

	@Test
	void statisticSavesAndLoadsAndCountsOnlyWhenAllowed() throws Exception {
		// Before anything is saved there is no statistic to load, and the manager throws.
		assertThrows(DBRuntimeException.class, () -> database.loadStatistic());
		Statistic statistic = new Statistic();
		// This count comes before setImproveProgram(true) and must not survive; the two IMPORT_ONE
		// counts after it must.
		statistic.increment("TEXT_VIEW");
		statistic.setImproveProgram(true);
		statistic.increment("IMPORT_ONE");
		statistic.increment("IMPORT_ONE");
		database.saveStatistic(statistic);

		// Gson turns the loaded statistic into JSON so its counts can be checked by text.
		String json = new Gson().toJson(database.loadStatistic());
		assertTrue(json.contains("\"IMPORT_ONE\":2"), json);
		assertTrue(!json.contains("TEXT_VIEW"), json);
	}

	private JwaCategory category(long parent, String name) throws DBRuntimeException {
		JwaCategory category = new JwaCategory();
		category.setText(name);
		database.addCategory(parent, category);
		return category;
	}

	private JwaMedium medium(long parent, String name, File file, URI uri) throws DBRuntimeException {
		JwaMedium medium = new JwaMedium();
		medium.setText(name);
		medium.setFile(file);
		medium.setURI(uri);
		// Each checksum is "sum-" plus the name, for example "sum-Emil", so every medium gets a
		// distinct one.
		medium.setChecksum("sum-" + name);
		// The accessed time differs per medium by its name's length in milliseconds: Emil gets 4
		// ms above the base, Radio 5.
		medium.setAccessed(new Date(1500000000000L + name.length()));
		database.addMedium(parent, medium);
		return medium;
	}

	private static JwaBookmark bookmark(int chapter, long position) {
		JwaBookmark bookmark = new JwaBookmark();
		bookmark.setChapterNumber(chapter);
		bookmark.setPositionInAudio(position);
		return bookmark;
	}

	private static JwaShortcut shortcut(String key, int accelerator) {
		JwaShortcut shortcut = new JwaShortcut();
		// The ID is the key's hashCode, the same value the test later uses to look each shortcut
		// up.
		shortcut.setID(key.hashCode());
		shortcut.setText(key);
		shortcut.setData(accelerator);
		return shortcut;
	}

	// Name{Unterkategorien|Medien:Typ}
	private static String describe(JwaCategory category) {
		// Each category becomes its text, then "{", its child categories, "|", its media and "}";
		// the root text is empty.
		StringBuilder text = new StringBuilder(category.getText()).append('{');
		for (JwaCategory child : category.getCategories()) {
			// Each loaded child must point back to the very category object that holds it.
			assertTrue(child.getParent() == category);
			text.append(describe(child));
		}
		text.append('|');
		for (JwaMedium medium : category.getMediums()) {
			// Media follow one another without a separator, so two media would read
			// "A:AUDIOB:DAISY".
			text.append(medium.getText()).append(':').append(medium.getType());
		}
		return text.append('}').toString();
	}
}

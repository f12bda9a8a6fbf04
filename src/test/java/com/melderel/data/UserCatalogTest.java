/*
 * Points user.home at a fresh temporary folder for each test, so every UserCatalog reads and
 * writes its settings and library there. The tests check three things: settings stored by refresh
 * are seen by a new instance; the library folders and the database file together mark a folder as
 * a library; and a root that is a regular file is refused.
 */
package com.melderel.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melderel.persist.Config;
import com.melderel.persist.DatabaseManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UserCatalogTest {

	@TempDir
	Path home;

	/**
	 * Holds the real home folder before each test, so it can be put back afterwards for the tests
	 * that follow.
	 */
	String oldHome;

	@BeforeEach
	void setHome() {
		oldHome = System.getProperty("user.home");
		// This must run before any UserCatalog is built, because the default root comes from it,
		// as home/Melderel in the first test.
		System.setProperty("user.home", home.toString());
	}

	@AfterEach
	void resetHome() {
		System.setProperty("user.home", oldHome);
	}

	@Test
	void settingsSurviveANewInstance() {
		UserCatalog catalog = new UserCatalog(new String[0]);
		assertFalse(catalog.getMediathek());
		assertEquals(home.resolve("Melderel").toFile(), catalog.getRootFolder());

		File root = home.resolve("Bibliothek").toFile();
		catalog.setMediathek(true);
		catalog.setRootFolder(root);
		catalog.setUpdateTimestamp(1234567890123L);
		// The setters are followed by refresh; the second instance sees the new values, so refresh
		// is what stores them where a new instance reads them.
		catalog.refresh();

		UserCatalog again = new UserCatalog(new String[0]);
		assertTrue(again.getMediathek());
		assertEquals(root, again.getRootFolder());
		assertEquals(1234567890123L, again.getUpdateTimestamp());
		// The database path follows the root folder: root/Data/Melderel.db.
		assertEquals(new File(root, "Data/Melderel.db"), again.getDatabaseFile());
	}

	@Test
	void newLibraryIsFoundAndNoLibraryInsideAnother() throws Exception {
		UserCatalog catalog = new UserCatalog(new String[0]);
		String root = catalog.getRootFolder().toString();
		catalog.checkFileStructure();
		assertTrue(catalog.getMediaFolder().isDirectory() && catalog.getShareFolder().isDirectory());
		// Creating the folders alone is not enough for containsMedia; it turns true only after the
		// DatabaseManager has written the database file.
		assertFalse(UserCatalog.containsMedia(root));

		new DatabaseManager(catalog.getDatabaseFile(), 8).loadConfig(new Config());
		assertTrue(UserCatalog.containsMedia(root));
		assertFalse(UserCatalog.isSubFolderOfMedia(root));
		// A folder below the media folder counts as inside the library, while the root itself and
		// an unrelated folder in home do not.
		assertTrue(UserCatalog.isSubFolderOfMedia(new File(catalog.getMediaFolder(), "Krimis").toString()));
		assertFalse(UserCatalog.isSubFolderOfMedia(home.resolve("Andere").toString()));
	}

	@Test
	void rootThatIsAFileIsRejected() throws Exception {
		UserCatalog catalog = new UserCatalog(new String[0]);
		catalog.setRootFolder(Files.createFile(home.resolve("datei")).toFile());
		// checkFileStructure throws IOException when the root already exists as a regular file.
		assertThrows(IOException.class, catalog::checkFileStructure);
	}
}

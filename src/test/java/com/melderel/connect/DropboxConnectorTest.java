/*
 * Runs cloud synchronisation between two computers against one DropboxServer, whose address
 * reaches the code through the melderel.dropbox system property. Each Computer has its own
 * database, Config and sync file under the temp folder and uses cloud service 1. The computers
 * share only the access token and the server's storage. The tests cover push then pull across
 * computers, a push over an outdated revision, ZIP transfer, and a rejected token.
 */
package com.melderel.connect;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melderel.i18n.I18nModule;
import com.melderel.persist.Config;
import com.melderel.persist.DatabaseManager;
import com.melderel.persist.JwaBookmark;
import com.melderel.persist.JwaMedium;
import com.melderel.persist.JwaNote;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import shared.util.StringList;
import stub.DropboxServer;

/* Two computers share one Dropbox (the stand-in); each is set up as Melderel.connectDatabase does it. */
class DropboxConnectorTest
{
	@TempDir
	Path dir;

	DropboxServer dropbox;

	@BeforeEach
	void startDropbox() throws Exception
	{
		// The property must be set before any Computer is built and is cleared after each test, so
		// no other test sees this server.
		dropbox = new DropboxServer(dir.resolve("dropbox").toFile(), 0);
		System.setProperty("melderel.dropbox", dropbox.getAddress());
	}

	@AfterEach
	void stopDropbox()
	{
		System.clearProperty("melderel.dropbox");
		dropbox.stop();
	}

	@Test
	void pushThenPullRestoresSettingsPositionsBookmarksAndNotes() throws Exception
	{
		// Only home gets a token from the server. Work reuses it through getAccessToken, so both
		// act on the same stored data.
		Computer home = new Computer("home", dropbox.issueToken());
		JwaMedium book = home.medium("sum-1");
		JwaBookmark bookmark = new JwaBookmark();
		bookmark.setChapterNumber(3);
		bookmark.setPositionInAudio(1500);
		home.database.addBookmark(book.getID(), bookmark);
		JwaNote note = new JwaNote();
		note.setChapterNumber(2);
		note.setText("Zeuge lügt");
		home.database.addNote(book.getID(), note);
		home.database.updateLastPosition(book.getID(), position(7, 4242));
		home.config.getPlayer().setLastSpeed(-40);
		home.config.getPlayer().setOutputDevice(2);

		home.cloud.pull();              // start: nothing stored yet
		home.openBook(book);
		home.cloud.push();              // exit

		Computer work = new Computer("work", home.cloud.getAccessToken());
		JwaMedium same = work.medium("sum-1");
		// Work starts with its own position for the same checksum (chapter 1, 10). The asserts
		// expect the pulled 7 and 4242 to replace it.
		work.database.updateLastPosition(same.getID(), position(1, 10));
		work.cloud.pull();              // start

		work.database.reloadMedium(same);
		assertEquals(7, same.getLastPosition().getChapterNumber());
		assertEquals(4242, same.getLastPosition().getPositionInAudio());
		assertEquals(1, same.getBookmarks().size());
		assertEquals(1500, same.getBookmarks().get(0).getPositionInAudio());
		assertEquals(1, same.getNotes().size());
		assertEquals("Zeuge lügt", same.getNotes().get(0).getText());
		assertEquals(-40, work.config.getPlayer().getLastSpeed());
		// local settings stay
		assertEquals(0, work.config.getPlayer().getOutputDevice());
		assertEquals(1, work.config.getSync().getServiceNo());
	}

	@Test
	void pushOverAStaleRevisionIsACloudException() throws Exception
	{
		Computer home = new Computer("home", dropbox.issueToken());
		Computer work = new Computer("work", home.cloud.getAccessToken());
		home.cloud.push();

		// Both computers pull the same revision, then home opens a book and pushes again. This
		// leaves work one revision behind, so its push must fail with the sync error text.
		home.cloud.pull();
		work.cloud.pull();
		home.openBook(home.medium("sum-1"));
		home.cloud.push();

		CloudException e = assertThrows(CloudException.class, () -> work.cloud.push());
		assertEquals(I18nModule.getString("dropbox_sync_error"), e.getMessage());
	}

	@Test
	void zipUploadsIsListedAndDownloadsUnchanged() throws Exception
	{
		Computer home = new Computer("home", dropbox.issueToken());
		home.cloud.push();
		File zip = dir.resolve("home/Share/Krimis.zip").toFile();
		zip.getParentFile().mkdirs();
		// The bytes include 0xff, so the byte-for-byte comparison after download also covers
		// values outside the ASCII range.
		byte[] content = {'P', 'K', 3, 4, 0, (byte) 0xff, 10};
		Files.write(zip.toPath(), content);

		home.cloud.uploadZipFile(zip, zip.getName());          // ExportDialog.uploadArchiveTask

		Computer work = new Computer("work", home.cloud.getAccessToken());
		StringList zips = new StringList();
		work.cloud.listZipFiles(zips);                         // CloudBrowseDialog.createModel
		assertEquals(List.of("Krimis.zip"), zips);
		File local = dir.resolve("work-Krimis.zip").toFile();
		work.cloud.downloadZipFile(local, zips.get(0));        // ImportDialog.downloadArchiveTask
		assertArrayEquals(content, Files.readAllBytes(local.toPath()));

		// Uploading changed content under the same name is expected to fail with the transfer
		// error text rather than replace the first upload.
		Files.write(zip.toPath(), new byte[] {'P', 'K', 5, 6});
		CloudException e = assertThrows(CloudException.class, () -> home.cloud.uploadZipFile(zip, zip.getName()));
		assertEquals(I18nModule.getString("dropbox_transfer_error"), e.getMessage());
	}

	@Test
	void anInvalidTokenIsACloudExceptionWithTheTokenMessage() throws Exception
	{
		// A token the server does not know still counts as connected locally. The rejection only
		// shows once pull or push reaches the server.
		Computer home = new Computer("home", "expired-token");
		assertTrue(home.cloud.isConnected());

		CloudException pull = assertThrows(CloudException.class, () -> home.cloud.pull());
		assertEquals(I18nModule.getString("dropbox_sync_invalid_token"), pull.getMessage());
		CloudException push = assertThrows(CloudException.class, () -> home.cloud.push());
		assertEquals(I18nModule.getString("dropbox_sync_invalid_token"), push.getMessage());
	}

	private static JwaBookmark position(int chapter, long position)
	{
		JwaBookmark bookmark = new JwaBookmark();
		bookmark.setChapterNumber(chapter);
		bookmark.setPositionInAudio(position);
		return bookmark;
	}

	/* A computer with its own library database and sync file, signed in to Dropbox (service 1). */
	private class Computer
	{
		final DatabaseManager database;
		final Config config = new Config();
		final CloudService cloud;

		/**
		 * Follows the startup order. The database comes first, then the config loaded from it and
		 * service 1 selected, then the services loaded and given the token. Every service gets
		 * config, database and sync file before selectCloud picks the active one.
		 */
		Computer(String name, String token) throws Exception
		{
			File data = dir.resolve(name + "/Data").toFile();
			data.mkdirs();
			database = new DatabaseManager(new File(data, "Melderel.db"), 8);
			database.loadConfig(config);
			config.getSync().setServiceNo(1);
			ServiceManager services = new ServiceManager();
			database.loadExternalServices(services);
			services.getCloudServices().get(1).setAccessToken(token);
			for (CloudService service : services.getCloudServices())
			{
				service.setConfig(config);
				service.setDatabase(database);
				service.setFile(new File(data, "Melderel.json"));
			}
			services.selectCloud(config.getSync().getServiceNo());
			cloud = services.getCloud();
		}

		/**
		 * Each call adds a new row with the given checksum to this computer's own database. The
		 * tests use the same checksum on both computers for one book.
		 */
		JwaMedium medium(String checksum) throws Exception
		{
			JwaMedium medium = new JwaMedium();
			medium.setText("Emil");
			medium.setChecksum(checksum);
			medium.setFile(dir.resolve("emil/ncc.html").toFile());
			database.addMedium(0, medium);
			return medium;
		}

		/* as Melderel.openBook: access time, reload, then the cloud service adds it */
		void openBook(JwaMedium medium) throws Exception
		{
			// The access time is stored before reloadMedium and cloud.add, so the medium handed to
			// the cloud service carries it.
			medium.setAccessed(new Date());
			database.updateLastAccessed(medium.getID(), medium.getAccessed());
			database.reloadMedium(medium);
			cloud.add(medium);
		}
	}
}

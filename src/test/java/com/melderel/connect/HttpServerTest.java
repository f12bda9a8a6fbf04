/*
 * Exercises HttpServer on the fixed port 8080. The first test covers sign-in through the xdg-open
 * program found on PATH and a DropboxServer. The second covers serving the index page and
 * answering 404 elsewhere. Each test is skipped, not failed, when the port is already taken.
 */
package com.melderel.connect;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.melderel.persist.DatabaseManager;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import shared.util.StringList;
import stub.DropboxServer;

/* HttpServer binds the fixed port 8080; the browser is stubs/bin/xdg-open, first on PATH. */
class HttpServerTest
{
	@TempDir
	Path dir;

	@BeforeEach
	void port8080IsFree()
	{
		// Opening and closing a ServerSocket probes the port. An IOException becomes a failed
		// assumption, which skips the test.
		try (ServerSocket socket = new ServerSocket(8080))
		{
		}
		catch (IOException e)
		{
			assumeTrue(false, "port 8080 is taken; HttpServer binds it fixed");
		}
	}

	@Test
	void connectSignsInThroughTheBrowserAndStoresTheTokenOnlyWhenApproved() throws Exception
	{
		// Reads the first executable xdg-open in PATH order, which is the one a launch would run.
		String browser = "";
		for (String folder : System.getenv("PATH").split(File.pathSeparator))
			if (browser.isEmpty() && new File(folder, "xdg-open").canExecute())
				browser = Files.readString(new File(folder, "xdg-open").toPath());
		assertTrue(browser.contains("Stand-in for the user's web browser"), "stubs/bin must come first on PATH");

		DropboxServer dropbox = new DropboxServer(dir.resolve("dropbox").toFile(), 0);
		System.setProperty("melderel.dropbox", dropbox.getAddress());
		DatabaseManager database = new DatabaseManager(dir.resolve("Melderel.db").toFile(), 8);
		ServiceManager services = new ServiceManager();
		database.loadExternalServices(services);
		HttpServer server = new HttpServer();
		BlockingQueue<String> tokens = new LinkedBlockingQueue<String>();
		server.addTokenListener(token -> tokens.add(token));
		try
		{
			server.connect();
			// With approval off, the start page must still answer 200, but no token may reach the
			// listener within five seconds.
			dropbox.setApprove(false);
			assertEquals(200, status("/dropbox-auth-start"));   // what authenticate() requests
			assertNull(tokens.poll(5, SECONDS));

			// With approval on, the token arrives asynchronously through the listener, hence the
			// longer poll.
			dropbox.setApprove(true);
			server.authenticate();
			String token = tokens.poll(30, SECONDS);
			assertNotNull(token);
			// as ConnectionDialog.tokenRetrieved and Melderel after the dialog
			services.getServices().get(0).setAccessToken(token);
			database.saveExternalServices(services);

			ServiceManager next = new ServiceManager();
			database.loadExternalServices(next);
			assertTrue(next.getCloudServices().get(1).isConnected());
			next.getCloudServices().get(1).listZipFiles(new StringList());   // the stand-in takes the token
		}
		finally
		{
			// Frees the port and the system property even when an assertion fails, so later tests
			// are not blocked.
			server.disconnect();
			System.clearProperty("melderel.dropbox");
			dropbox.stop();
		}
	}

	@Test
	void networkServerServesTheIndexPageAndAnswers404Elsewhere() throws Exception
	{
		HttpServer server = new HttpServer();
		server.connect();
		try
		{
			assertTrue(server.isRunning());
			HttpURLConnection index = (HttpURLConnection) new URL("http://localhost:8080/").openConnection();
			assertEquals(200, index.getResponseCode());
			String page = new String(index.getInputStream().readAllBytes(), UTF_8);
			assertTrue(page.contains("<h1>Melderel 1.8.2</h1>"), page);
			assertEquals(404, status("/books"));
		}
		finally
		{
			server.disconnect();
		}
		assertFalse(server.isRunning());
	}

	/**
	 * Opens a new connection for each call and returns only the status code; the body is not read.
	 */
	private static int status(String target) throws IOException
	{
		return ((HttpURLConnection) new URL("http://localhost:8080" + target).openConnection()).getResponseCode();
	}
}

/*
 * Runs the real main window against one database and one temporary user.home shared by every test.
 * startWindow builds the library, a catalog file and two local stub servers, then opens the window
 * without blocking. The tests must run in their numbered order, because each changes the state
 * later ones see (Sachbuch becomes Wissen, Notizen moves into Krimis, Krimis is deleted) and the
 * last one exits the program. Dialogs are modal, so answer arms a timer that acts on the dialog
 * from inside its own event loop while clickMenu waits. Every wait goes through pumpUntil, which
 * gives up after ten seconds.
 */
package com.melderel.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melderel.connect.ServiceManager;
import com.melderel.data.UserCatalog;
import com.melderel.i18n.I18nModule;
import com.melderel.persist.Config;
import com.melderel.persist.DatabaseManager;
import com.melderel.persist.JwaCategory;
import com.melderel.persist.JwaItem;
import com.melderel.persist.JwaMedium;
import com.melderel.persist.Repository;
import com.melderel.util.ChecksumGenerator;

import java.io.File;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import stub.DropboxServer;
import vendor.VendorWebService;

/**
 * The main window on a temporary home with a library already in the database
 * (run under Xvfb where there is no display). The jobs run through the menu
 * items of the Ribbon and their dialogs, the results are read back from the database.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MelderelWindowTest
{
	/**
	 * Static so that the single static setup and every test share one home directory.
	 */
	@TempDir
	static Path home;

	private static File databaseFile;
	private static Melderel app;
	private static Shell shell;
	/**
	 * Set by the timer in answer when a dialog action throws; cleared before and rethrown after
	 * each menu click.
	 */
	private static Throwable dialogFailure;
	private static VendorWebService vendor;
	private static DropboxServer dropbox;
	/**
	 * Holds the user.home in force before setup, put back in closeWindow.
	 */
	private static String userHome;

	@BeforeAll
	static void startWindow() throws Exception
	{
		// setProperty returns the previous value, which is kept for restoring.
		userHome = System.setProperty("user.home", home.toString());
		File root = home.resolve("Bibliothek").toFile();
		databaseFile = new File(root, "Data/Melderel.db");
		databaseFile.getParentFile().mkdirs();
		File bookFile = new File(root, "Media/Notizen.txt");
		bookFile.getParentFile().mkdirs();
		Files.writeString(bookFile.toPath(), "Erste Notiz");

		// the library: Krimis > Klassiker, Sachbuch > Notizen (a text), Handbuch (a PDF of three pages)
		DatabaseManager database = new DatabaseManager(databaseFile, 8);
		Config config = new Config();
		// Nothing is opened at start and start window 2 is the library, as the first test asserts.
		config.getGeneral().setOpenLastBook(false);
		config.getGeneral().setStartWindow(2);
		database.saveConfig(config);
		JwaCategory crime = category(database, 0, "Krimis");
		category(database, crime.getID(), "Klassiker");
		JwaCategory facts = category(database, 0, "Sachbuch");
		JwaMedium medium = new JwaMedium();
		medium.setText("Notizen");
		medium.setFile(bookFile);
		medium.setChecksum("0");
		medium.setAccessed(new Date());
		database.addMedium(facts.getID(), medium);
		// a recording too large to be packed before Stop is pressed, and signed in to Dropbox (service 1)
		File recording = new File(root, "Media/Aufnahme.wav");
		// 16 << 20 is 16,777,216 bytes. Random bytes from a fixed seed hardly compress, so packing
		// them takes long enough for Stop to arrive in time.
		byte[] noise = new byte[16 << 20];
		new Random(1).nextBytes(noise);
		Files.write(recording.toPath(), noise);
		JwaMedium recorded = new JwaMedium();
		recorded.setText("Aufnahme");
		recorded.setFile(recording);
		recorded.setChecksum("1");
		recorded.setAccessed(new Date());
		database.addMedium(facts.getID(), recorded);
		dropbox = new DropboxServer(home.resolve("dropbox").toFile(), 0);
		// The stub's address is published under this property before the window opens.
		System.setProperty("melderel.dropbox", dropbox.getAddress());
		ServiceManager services = new ServiceManager();
		database.loadExternalServices(services);
		// A token issued by the stub is stored for cloud service 1, so the export starts out
		// signed in.
		services.getCloudServices().get(1).setAccessToken(dropbox.issueToken());
		database.saveExternalServices(services);

		File pdf = new File(root, "Media/Handbuch.pdf");
		try (PDDocument document = new PDDocument())
		{
			for (String word : new String[] { "eins", "zwei", "drei" })
			{
				PDPage page = new PDPage();
				document.addPage(page);
				try (PDPageContentStream content = new PDPageContentStream(document, page))
				{
					content.beginText();
					content.setFont(PDType1Font.HELVETICA, 12);
					content.newLineAtOffset(72, 700);
					content.showText("Seite " + word);
					content.endText();
				}
			}
			document.save(pdf);
		}
		// The handbook's checksum is the MD5 of the written PDF, unlike the fixed strings of the
		// other two media.
		ChecksumGenerator generator = new ChecksumGenerator();
		generator.append(pdf);
		JwaMedium handbook = new JwaMedium();
		handbook.setText("Handbuch");
		handbook.setFile(pdf);
		handbook.setChecksum(generator.generateMD5());
		handbook.setAccessed(new Date());
		database.addMedium(0, handbook);
		// Started before the window and stopped again in closeWindow.
		vendor = VendorWebService.startForProgram("1.8.2", "");

		Files.createDirectories(home.resolve(".melderel"));
		// Backslashes are turned into slashes because in a properties file a backslash starts an
		// escape.
		Files.writeString(home.resolve(".melderel/catalog.properties"), "mediathek=true\nrootFolder="
				+ root.toString().replace("\\", "/") + "\nupdateTimestamp=" + System.currentTimeMillis() + "\n");

		app = new Melderel(new UserCatalog(new String[0]));
		// Without blocking, open returns and the test thread goes on to drive the display through
		// pumpUntil.
		app.setBlockOnOpen(false);
		app.open();
		shell = app.getShell();
		pumpUntil(() -> shell.isVisible());
		// without a window manager X gives the focus to the window under the pointer
		Display display = shell.getDisplay();
		// The pointer is put in the middle of the window, so X hands it the focus.
		display.setCursorLocation(shell.getBounds().x + shell.getBounds().width / 2, shell.getBounds().y + shell.getBounds().height / 2);
		shell.forceActive();
		pumpUntil(() -> display.getActiveShell() == shell);
	}

	@AfterAll
	static void closeWindow()
	{
		// The last test exits the program, so the window may already be disposed here.
		if ((shell != null) && !shell.isDisposed())
			app.close();
		if (vendor != null)
			vendor.stop();
		if (dropbox != null)
			dropbox.stop();
		System.clearProperty("melderel.dropbox");
		System.setProperty("user.home", userHome);
		// The display is disposed last, after the window and both servers are shut down.
		if (Display.getCurrent() != null)
			Display.getCurrent().dispose();
	}

	@Test
	@Order(1)
	void windowShowsTheLibraryOfTheDatabase()
	{
		assertTrue(shell.isVisible());
		assertEquals("Melderel", shell.getText());
		assertNotNull(shell.getMenuBar());
		Tree tree = libraryTree();
		assertTrue(tree.isVisible(), "start window 2 = library");
		assertEquals(List.of("Krimis", "Sachbuch", "Handbuch"), texts(tree.getItems()));
		// With nothing selected, delete must be disabled.
		assertFalse(menuItem("edit_delete_menu").getEnabled(), "nothing selected");
	}

	@Test
	@Order(2)
	void newCategoryUnderTheSelectedOneIsStored() throws Exception
	{
		selectInLibrary("Krimis");
		// The answer is armed before the click, because the click only returns after the dialog's
		// own loop has ended.
		answer(I18nModule.getString("rename_new_window_title"), dialog -> {
			find(dialog, Text.class).get(0).setText("Skandinavien");
			press(dialog, I18nModule.getString("ok_button"));
		});
		clickMenu("edit_new_menu");

		// Every result is read through a fresh DatabaseManager, so it comes from the file, not
		// from the window's objects.
		JwaCategory crime = (JwaCategory)find(loadRepository(), "Krimis");
		assertEquals(List.of("Klassiker", "Skandinavien"), names(crime.getCategories()));
	}

	@Test
	@Order(3)
	void renameOfACategoryIsStored() throws Exception
	{
		selectInLibrary("Sachbuch");
		answer(I18nModule.getString("rename_window_title"), dialog -> {
			assertEquals("Sachbuch", find(dialog, Text.class).get(0).getText());
			find(dialog, Text.class).get(0).setText("Wissen");
			press(dialog, I18nModule.getString("ok_button"));
		});
		clickMenu("edit_rename_menu");

		assertNotNull(find(loadRepository(), "Wissen"));
		assertEquals(null, find(loadRepository(), "Sachbuch"));
	}

	@Test
	@Order(4)
	void bookIsMovedIntoAnotherCategory() throws Exception
	{
		// The book sits under Wissen, the name test 3 gave to Sachbuch.
		selectInLibrary("Wissen", "Notizen");
		answer(I18nModule.getString("move_window_title"), dialog -> {
			Tree targets = find(dialog, Tree.class).get(0);
			// every category is a target when a book is moved
			assertEquals(List.of("Krimis", "Wissen"), texts(targets.getItems()));
			// setSelection sends no event in SWT, so the Selection is sent by hand with the item
			// set.
			targets.setSelection(targets.getItem(0));
			targets.notifyListeners(SWT.Selection, itemEvent(targets.getItem(0)));
			press(dialog, I18nModule.getString("ok_button"));
		});
		clickMenu("edit_move_menu");

		JwaCategory crime = (JwaCategory)find(loadRepository(), "Krimis");
		assertEquals(List.of("Notizen"), names(crime.getMediums()));
	}

	@Test
	@Order(5)
	void deleteOfACategoryRemovesItWithItsSubcategories() throws Exception
	{
		// Krimis now holds Klassiker, Skandinavien and the moved Notizen, all of which go with it.
		selectInLibrary("Krimis");
		answer(I18nModule.getString("delete_window_title"), dialog ->
				press(dialog, I18nModule.getString("yes_button")));
		clickMenu("edit_delete_menu");

		Repository repository = loadRepository();
		assertEquals(List.of("Wissen"), names(repository.getCategories()));
		assertEquals(null, find(repository, "Klassiker"));
		// The library tree in the window must drop the category as well, not only the database.
		assertEquals(List.of("Wissen", "Handbuch"), texts(libraryTree().getItems()));
	}

	@Test
	@Order(6)
	void pageSpinnerShowsTheChosenPageOfTheOpenBook() throws Exception
	{
		openHandbook();
		Spinner spinner = find(shell, Spinner.class).get(0);
		// The maximum equals the three pages of the PDF.
		assertEquals(3, spinner.getMaximum());

		spinner.setSelection(3);
		// Setting the spinner fires no event, so its listeners are notified by hand.
		spinner.notifyListeners(SWT.Selection, new Event());
		assertTrue(browserShows("Seite drei"));
		assertEquals(3, spinner.getSelection());
		// On the last page there is no next page.
		assertFalse(menuItem("navi_nextpage_menu").getEnabled());
	}

	@Test
	@Order(7)
	void completeTextAndPageViewChangeTheOpenBook() throws Exception
	{
		openHandbook();
		clickMenu("view_webcomplete_menu");
		assertTrue(browserShows("Seite eins", "Seite zwei", "Seite drei"));
		// The complete text shows every page at once, so the page spinner is disabled.
		assertFalse(find(shell, Spinner.class).get(0).getEnabled());
		// Opening the book again keeps the complete view.
		openHandbook();
		assertTrue(browserShows("Seite eins", "Seite zwei", "Seite drei"), "the complete text when opened");

		clickMenu("view_webpage_menu");
		assertTrue(browserShows("Seite eins"));
		assertFalse(browser().getText().contains("Seite zwei"));
		assertTrue(find(shell, Spinner.class).get(0).getEnabled());
		clickMenu("navi_nextpage_menu");
		assertTrue(browserShows("Seite zwei"));
	}

	@Test
	@Order(8)
	void aSecureWebLinkInTheTextOpensInTheSystemBrowser()
	{
		openHandbook();
		LocationEvent[] link = new LocationEvent[1];
		// Records the changing event; a doit of false means the reader did not load the address
		// itself.
		LocationListener listener = LocationListener.changingAdapter(e -> link[0] = e);
		browser().addLocationListener(listener);
		browser().setUrl("https://localhost:1/extern");
		pumpUntil(() -> link[0] != null);
		browser().removeLocationListener(listener);
		assertFalse(link[0].doit, "not loaded in the reader");
	}

	@Test
	@Order(9)
	void stopWhileTheBookIsPackedUploadsNothing() throws Exception
	{
		// The earlier tests left the reader in front, so the library is shown first.
		clickMenu("view_library_menu");
		selectInLibrary("Wissen", "Aufnahme");
		answer(I18nModule.getString("export_window_title"), dialog -> {
			// Both presses happen in the same timer run, so Stop arrives while the 16 MiB
			// recording is still being packed.
			press(dialog, I18nModule.getString("export_button"));
			press(dialog, I18nModule.getString("stop_button"));
		});
		clickMenu(menuItem("file_export_menu").getMenu(), "&Dropbox...");

		long end = System.currentTimeMillis() + 500;
		// Events are pumped for 500 ms so that late work can surface as a message or an upload.
		pumpUntil(() -> System.currentTimeMillis() > end);
		// Only the main shell is open, so no message box appeared.
		assertEquals(1, shell.getDisplay().getShells().length, "no message");
		assertEquals(List.of(), List.of(home.resolve("dropbox").toFile().list()));
		File archive = home.resolve("Bibliothek/Share/Aufnahme.zip").toFile();
		// The partial archive may be removed after the stop, so this waits for it first.
		pumpUntil(() -> !archive.exists());
		assertFalse(archive.exists(), "the partial archive is removed");
	}

	@Test
	@Order(10)
	void aTokenArrivingAsTheAccountsDialogClosesIsDropped()
	{
		answer(I18nModule.getString("connection_window_title"), dialog -> {
			((ConnectionDialog)dialog.getData()).tokenRetrieved("late");
			press(dialog, I18nModule.getString("close_button"));
		});
		clickMenu("connection_external_menu");

		// the queued token task runs after the dialog closed
		long end = System.currentTimeMillis() + 200;
		pumpUntil(() -> System.currentTimeMillis() > end);
		assertEquals(1, shell.getDisplay().getShells().length, "no message");
	}

	@Test
	@Order(11)
	void exitSavesTheSettingsAndTheStatisticAndStopsTheNetworkServer() throws Exception
	{
		clickMenu("connection_network_menu");
		// The network server was started by the menu item, so a connection to port 8080 succeeds.
		new Socket("localhost", 8080).close();
		MenuItem statusBarItem = menuItem("view_statusbar_menu");
		// A menu item's setSelection fires nothing, so the listeners are notified by hand.
		statusBarItem.setSelection(false);
		statusBarItem.notifyListeners(SWT.Selection, new Event());
		clickMenu("file_exit_menu");
		assertTrue(shell.isDisposed());
		// After exit nothing listens on 8080 any more, so connecting fails.
		assertThrows(ConnectException.class, () -> new Socket("localhost", 8080).close());

		// The settings written on exit are read back from the same file through a new manager.
		DatabaseManager database = new DatabaseManager(databaseFile, 8);
		Config config = new Config();
		database.loadConfig(config);
		assertFalse(config.getRedesign().getShowStatusBar());
		assertEquals(0, config.getRedesign().getTextView());
		assertNotNull(database.loadStatistic());
	}

	// ---- helpers: database ----

	private static JwaCategory category(DatabaseManager database, long parent, String name) throws Exception
	{
		JwaCategory category = new JwaCategory();
		category.setText(name);
		database.addCategory(parent, category);
		return category;
	}

	private static Repository loadRepository() throws Exception
	{
		Repository repository = new Repository();
		// A new manager for each call, so each read sees what the window has written so far.
		new DatabaseManager(databaseFile, 8).loadRepository(repository);
		return repository;
	}

	private static JwaItem find(JwaCategory parent, String name)
	{
		// Searches depth first over categories and media and returns the first item whose text
		// matches; null if there is none.
		for (Object item : parent.getAllItems())
		{
			JwaItem found = ((JwaItem)item).getText().equals(name) ? (JwaItem)item
					: (item instanceof JwaCategory) ? find((JwaCategory)item, name) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	private static List<String> names(List<? extends JwaItem> items)
	{
		List<String> names = new ArrayList<>();
		for (JwaItem item : items)
			names.add(item.getText());
		return names;
	}

	// ---- helpers: widgets ----

	private static void openHandbook()
	{
		clickMenu("view_library_menu");
		selectInLibrary("Handbuch");
		// Opens the book from the tree's own popup menu, which needs the focus on the tree.
		clickMenu(libraryTree().getMenu(), "popup_library_open_menu");
		assertTrue(browserShows("Seite eins"));
	}

	private static Browser browser()
	{
		return find(shell, Browser.class).get(0);
	}

	private static boolean browserShows(String... texts)
	{
		// The browser text is read anew on each check, since pages load asynchronously.
		BooleanSupplier shown = () -> {
			for (String text : texts)
				if (!browser().getText().contains(text))
					return false;
			return true;
		};
		pumpUntil(shown);
		// The check is repeated after the wait, so a timeout yields false rather than an
		// exception.
		return shown.getAsBoolean();
	}

	private static MenuItem menuItem(String key)
	{
		MenuItem item = findMenuItem(shell.getMenuBar(), I18nModule.getString(key));
		assertNotNull(item, key);
		return item;
	}

	private static Tree libraryTree()
	{
		for (Tree tree : find(shell, Tree.class))
			if (tree.getColumn(0).getText().equals(I18nModule.getString("library_acclabel")))
				return tree;
		throw new AssertionError("no library tree");
	}

	private static void selectInLibrary(String... path)
	{
		Tree tree = libraryTree();
		TreeItem[] items = tree.getItems();
		TreeItem item = null;
		for (String name : path)
		{
			// Reset for each level, so a missing name fails with that name as the message.
			item = null;
			for (TreeItem candidate : items)
				if (candidate.getText().equals(name))
					item = candidate;
			assertNotNull(item, name);
			// Expanding by code sends no Expand event, so it is sent by hand before the children
			// are read.
			item.setExpanded(true);
			item.getParent().notifyListeners(SWT.Expand, itemEvent(item));
			items = item.getItems();
		}
		// The focus is taken before selecting, because opening from the library needs it.
		focus(tree);
		tree.setSelection(item);
		tree.notifyListeners(SWT.Selection, itemEvent(item));
	}

	/** Opening from the library needs its tree to have the focus (there is no window manager under Xvfb). */
	private static void focus(Control control)
	{
		// Retries for up to ten seconds, giving each attempt 200 ms to take effect.
		long end = System.currentTimeMillis() + 10000;
		while (!control.isFocusControl() && (System.currentTimeMillis() < end))
		{
			shell.forceActive();
			control.setFocus();
			long next = System.currentTimeMillis() + 200;
			pumpUntil(() -> control.isFocusControl() || (System.currentTimeMillis() > next));
		}
	}

	private static Event itemEvent(TreeItem item)
	{
		Event event = new Event();
		event.item = item;
		return event;
	}

	private static List<String> texts(TreeItem[] items)
	{
		List<String> texts = new ArrayList<>();
		for (TreeItem item : items)
			texts.add(item.getText());
		return texts;
	}

	private static void clickMenu(String key)
	{
		clickMenu(shell.getMenuBar(), key);
	}

	private static void clickMenu(Menu menu, String key)
	{
		MenuItem item = findMenuItem(menu, I18nModule.getString(key));
		assertNotNull(item, key);
		dialogFailure = null;
		// A radio item is checked before its listeners run, since they may read its selection.
		if ((item.getStyle() & SWT.RADIO) != 0)
			item.setSelection(true);
		item.notifyListeners(SWT.Selection, new Event());
		// Waits until any dialog has closed and only the main shell is left, or until the window
		// is gone after exit.
		pumpUntil(() -> shell.isDisposed() || (Display.getCurrent().getShells().length == 1));
		// A failure inside a dialog is rethrown here, on the test's own stack.
		if (dialogFailure instanceof AssertionError)
			throw (AssertionError)dialogFailure;
		else if (dialogFailure != null)
			throw new AssertionError(dialogFailure);
	}

	private static MenuItem findMenuItem(Menu menu, String text)
	{
		for (MenuItem item : menu.getItems())
		{
			// Menu texts may carry the accelerator after a tab; only the part before it is
			// compared.
			if (item.getText().split("\t")[0].equals(text))
				return item;
			if (item.getMenu() != null)
			{
				MenuItem found = findMenuItem(item.getMenu(), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static void press(Shell dialog, String text)
	{
		for (Button button : find(dialog, Button.class))
			if (button.getText().equals(text))
			{
				// Pressing sends the Selection event straight to the button's listeners.
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		throw new AssertionError("no button " + text);
	}

	/** Runs the action on the dialog with the title as soon as it is open (dialogs block). */
	private static void answer(String title, Consumer<Shell> action)
	{
		Display display = Display.getCurrent();
		// Stops looking after ten seconds, and clickMenu's own wait then times out as well.
		long end = System.currentTimeMillis() + 10000;
		// timerExec runs on the UI thread, so it also fires inside the dialog's modal loop.
		display.timerExec(50, new Runnable()
		{
			public void run()
			{
				for (Shell open : display.getShells())
					if (open.isVisible() && title.equals(open.getText()))
					{
						try
						{
							action.accept(open);
						}
						catch (Throwable t)
						{
							// the dialog blocks the test: close it and report after
							dialogFailure = t;
							open.close();
						}
						// Acts only once; the timer is not armed again after a match.
						return;
					}
				if (System.currentTimeMillis() < end)
					display.timerExec(50, this);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static <T extends Control> List<T> find(Composite parent, Class<T> type)
	{
		List<T> found = new ArrayList<>();
		// Collects matches at every depth, in tree order, parents before their children.
		for (Control child : parent.getChildren())
		{
			if (type.isInstance(child))
				found.add((T)child);
			if (child instanceof Composite)
				found.addAll(find((Composite)child, type));
		}
		return found;
	}

	private static void pumpUntil(BooleanSupplier condition)
	{
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 10000;
		// readAndDispatch returns false when no event is waiting; sleeping 10 ms then keeps the
		// loop from spinning. On a timeout it returns silently and the caller's assertion fails
		// instead.
		while (!condition.getAsBoolean() && (System.currentTimeMillis() < end))
			if (!display.readAndDispatch())
				try { Thread.sleep(10); } catch (InterruptedException e) { return; }
	}
}

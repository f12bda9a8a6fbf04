/*
 * Builds and runs the main window of a reader that shows book text in an embedded browser, plays
 * chapter audio or radio streams, and manages a library of categories and media backed by a
 * database. run() calls open(), which checks the catalog folders, creates the DatabaseManager and
 * loads config, statistics, cloud services and the repository before super.open() calls
 * configureShell and createContents to build the widgets. Ribbon actions arrive as string keys in
 * RibbonListener.actionPerformed and are dispatched to the private *MenuClicked methods. openBook
 * builds a Book whose content events drive the chapter tree, the browser and the player. Player
 * events enable ribbon items and start a one-second TimerTask that refreshes the status bar, saves
 * the position every 60 ticks and ends sleep mode; close() saves the state.
 */
package com.melderel.ui;

import com.melderel.Updater;
import com.melderel.connect.CloudException;
import com.melderel.connect.CloudService;
import com.melderel.connect.HttpServer;
import com.melderel.connect.ServiceManager;
import com.melderel.core.Book;
import com.melderel.core.Chapter;
import com.melderel.core.ChapterList;
import com.melderel.core.GetContentListener;
import com.melderel.core.InfoDataModel;
import com.melderel.data.Statistic;
import com.melderel.data.SupportedFormats;
import com.melderel.data.UserCatalog;
import com.melderel.i18n.I18nModule;
import com.melderel.loader.Manufactory;
import com.melderel.media.HScale;
import com.melderel.media.MediaPlayer;
import com.melderel.media.PlayerAdapter;
import com.melderel.media.PlayerEvent;
import com.melderel.media.PlayerException;
import com.melderel.media.PlayerMode;
import com.melderel.persist.Config;
import com.melderel.persist.DBRuntimeException;
import com.melderel.persist.DatabaseManager;
import com.melderel.persist.JwaBookmark;
import com.melderel.persist.JwaBookmarkList;
import com.melderel.persist.JwaCategory;
import com.melderel.persist.JwaItem;
import com.melderel.persist.JwaMedium;
import com.melderel.persist.JwaMediumList;
import com.melderel.persist.JwaNote;
import com.melderel.persist.JwaShortcutList;
import com.melderel.persist.Repository;
import com.melderel.ui.event.ActionEvent;
import com.melderel.ui.event.IActionListener;
import com.melderel.ui.provider.ChapterViewerContentProvider;
import com.melderel.ui.provider.HistoryViewerContentProvider;
import com.melderel.ui.provider.LibraryViewerContentProvider;
import com.melderel.util.LogFactory;
import com.melderel.util.TimeConverter;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;
import org.eclipse.swt.widgets.Tree;

import shared.swt.FileChooser;
import shared.swt.MessageDialog;
import shared.swt.SideBar;
import shared.swt.StatusBar;
import shared.util.FileHelper;
import shared.util.OSUtils;
import shared.util.StringList;

/**
 * Top-level JFace window with no parent shell; all widgets, services and the opened book are
 * fields here and are shared by the inner listener classes below.
 */
public class Melderel extends ApplicationWindow
{

	private static final Logger log = Logger.getLogger(Melderel.class.getName());
	/**
	 * A Book with no medium, so close() and openBook can ask isMediumAvailable() before any book
	 * is opened; openBook replaces it only when loading succeeds.
	 */
	private Book book = new Book(null);
	/**
	 * Menus, tool bar and context menus, addressed everywhere by string keys such as
	 * "audio_stop_menu".
	 */
	private Ribbon ribbon;
	private SideBar sideBar;
	
	/* read view */
	private Composite readPane;
	/**
	 * Each of the three labels is invisible and excluded from its grid, so it takes no space; it
	 * only carries the localized name of the list that follows it.
	 */
	private Label chapterAccLabel;
	private TreeViewer chapterViewer;
	private TreeViewerColumn chapterCol;
	/**
	 * Shows the chapter or page text; chapterTreeAfterSelected and
	 * MediaContainerListener.pageTextChanged set its input.
	 */
	private BrowserViewer browserViewer;
	
	/* administration view */
	private Composite adminPane;
	private Label libraryAccLabel;
	private TreeViewer libraryViewer;
	private TreeViewerColumn libraryCol;
	private Label historyAccLabel;
	/**
	 * Input is repository.getLastAccessed(), the list openBook appends to and the Show listener
	 * reopens from at index 0.
	 */
	private TableViewer historyViewer;
	private TableViewerColumn historyCol;
	
	/* status bar */
	private StatusBar statusBar;
	
	/* system tray */
	private Menu trayMenu;
	/**
	 * Created hidden in enhanceUI; the Iconify listener shows it and the Show listener hides it
	 * again.
	 */
	private TrayItem trayItem;
	
	/* config sections */
	private UserCatalog catalog;
	/**
	 * Filled from the database in connectDatabase, edited in place by OptionDialog and the view
	 * menus, and written back in close().
	 */
	private Config config;
	
	/* services */
	private DatabaseManager database;
	/**
	 * Started and stopped by connectionNetworkMenuClicked and disconnected in close() if it is
	 * still running.
	 */
	private HttpServer httpServer;
	/**
	 * Null until createContents runs; closed and disposed in close().
	 */
	private MediaPlayer player;
	private Repository repository;
	/**
	 * Shared by FindDialog and both search handlers; its results list holds one bookmark per
	 * matching chapter.
	 */
	private FindDialog.KeywordSearcher searcher;
	private ServiceManager serviceManager;
	/**
	 * Loaded in connectDatabase with a fresh Statistic as fallback, so it is non-null once the
	 * window opens; many handlers call increment on it.
	 */
	private Statistic statistic;
	/**
	 * One Runnable rescheduled every second through stepTimer while the player is open.
	 */
	private TimerTask timer;

	
	/**
	 * Creates only the services that need no database; database is set in open() and player in
	 * createContents, so neither may be used before those run.
	 */
	public Melderel(UserCatalog initialCatalog)
	{
		// A null parent makes this a top-level shell.
		super(null);
		catalog = initialCatalog;
		config = new Config();
		httpServer = new HttpServer();
		repository = new Repository();
		searcher = new FindDialog.KeywordSearcher();
		serviceManager = new ServiceManager();
		timer = new TimerTask();
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		// The icon is read from the root of the classpath.
		Image image = new Image(newShell.getDisplay(), getClass().
				getResourceAsStream("/AppIcon.png"));
		newShell.setImage(image);
		newShell.setText("Melderel");
		
		// Runs whenever the shell is shown; a normal show selects the start view and possibly
		// reopens the last book, and a minimized show with the tray option restores the window.
		newShell.addListener(SWT.Show, new Listener()
		{
			public void handleEvent(Event e)
			{
				Shell shell = getShell();
				if (!shell.getMinimized()) 
				{
					// Start window 0 shows the chapter tree, 1 the text, 2 the library and 3 the
					// history; any other value leaves the current pane.
					switch (config.getGeneral().getStartWindow())
					{
						case 0: viewLevelMenuClicked(); break;
						case 1: viewTextMenuClicked(); break;
						case 2: viewLibraryMenuClicked(); break;
						case 3: viewHistoryMenuClicked(); break;
					}
					// Index 0 of the last-accessed list is the book that gets reopened; if that
					// list is empty, or the option is off, the book controls are disabled instead.
					if (config.getGeneral().getOpenLastBook() && 
							!repository.getLastAccessed().isEmpty())
						openBook(repository.getLastAccessed().get(0));
					else
						ribbon.toggleBookControls(false);
				} 
				else 
				{
					if (config.getAdvanced().getMinTrayIcon())
					{
						shell.setMinimized(false);
						shell.forceActive();
						trayItem.setVisible(false);
					}
				}
			}
		});

		// With the tray option on, minimizing hides the shell completely and shows the tray icon;
		// trayOpenMenuClicked makes the shell visible again.
		newShell.addListener(SWT.Iconify, new Listener()
		{
			public void handleEvent(Event e)
			{
				if (config.getAdvanced().getMinTrayIcon())
				{
					getShell().setVisible(false);
					trayItem.setVisible(true);
				}
			}
		});
	}

	/**
	 * Called by super.open() after open() has created the database, which must exist here because
	 * the shortcuts are loaded from it; the ribbon must exist before the context menus, enhanceUI
	 * and the status panels that use it.
	 */
	@Override
	protected Control createContents(Composite parent) 
	{
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		
		// create audio player
		player = new MediaPlayer(config.getPlayer().getOutputDevice());
		player.setSettings(config.getPlayer());
		// Each event type gets its own MediaPlayerListener instance; every instance overrides all
		// handlers, so any instance handles any of the ten event types.
		player.addListener(PlayerEvent.CLOSE, new MediaPlayerListener());
		player.addListener(PlayerEvent.ENDFILE, new MediaPlayerListener());
		player.addListener(PlayerEvent.NEWPOSITION, new MediaPlayerListener());
		player.addListener(PlayerEvent.NEWSPEED, new MediaPlayerListener());
		player.addListener(PlayerEvent.NEWVOLUME, new MediaPlayerListener());
		player.addListener(PlayerEvent.OPEN, new MediaPlayerListener());
		player.addListener(PlayerEvent.PAUSE, new MediaPlayerListener());
		player.addListener(PlayerEvent.PLAY, new MediaPlayerListener());
		player.addListener(PlayerEvent.RESUME, new MediaPlayerListener());
		player.addListener(PlayerEvent.STOP, new MediaPlayerListener());

		// create menu bar and tool bar
		JwaShortcutList shortcuts = new JwaShortcutList();
		// A failed load is logged and reported, and the ribbon then gets the empty shortcut list.
		try { database.loadShortcuts(shortcuts); }
		catch (DBRuntimeException e) {
			log.severe(e.toString());
			MessageDialog.openError(e.getMessage());
		}
		ribbon = new Ribbon(container);
		ribbon.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		ribbon.setUserShortcuts(shortcuts);
		ribbon.setVisible(config.getRedesign().getShowToolBar());
		ribbon.addActionListener(new RibbonListener());
		// One menu entry per cloud service is added; their keys end in ".n" with the service
		// index, which actionPerformed parses.
		ribbon.appendMenu(serviceManager.getCloudServices());
		// Audio controls stay disabled until MediaPlayerListener.onOpen enables them.
		ribbon.toggleAudioControls(false);
		ribbon.toggleCloudMenuStates(serviceManager.getCloudServices());
		ribbon.toggleViewMenuStates(config.getRedesign());
		
		// create left side bar
		SashForm sashForm = new SashForm(container, SWT.HORIZONTAL);
		sashForm.setLayoutData(new GridData());
		// Weights 1 and 7 give the side bar one eighth of the sash form width.
		sashForm.setSashWidth(20);
		sideBar = new SideBar(sashForm);
		sideBar.setText(I18nModule.getString("sidebar_acclabel"));
		Composite stackComp = new Composite(sashForm, SWT.NONE);
		// The StackLayout shows one pane at a time; sideBar.changePane brings readPane or
		// adminPane to the top.
		stackComp.setLayout(new StackLayout());
		sideBar.setViewport(stackComp);
		sashForm.setWeights(new int[] {1,7});
		
		// create first view pane
		readPane = new Composite(stackComp, SWT.NONE);
		readPane.setLayout(new GridLayout(2, false));
		sideBar.addPane(I18nModule.getString("sidebar_read"), readPane);
		
		// create chapter accessibility label
		chapterAccLabel = new Label(readPane, SWT.NONE);
		GridData gridData = new GridData();
		gridData.exclude = true;
		chapterAccLabel.setLayoutData(gridData);
		chapterAccLabel.setText(I18nModule.getString("chapter_acclabel"));
		chapterAccLabel.setVisible(false);
		
		// create chapter navigation tree
        chapterViewer = new TreeViewer(readPane, SWT.FULL_SELECTION | SWT.SINGLE | 
        		SWT.V_SCROLL | SWT.BORDER);
		// Its input is the Book, set in rebuildChapterTree; the label provider below therefore
		// receives Chapter objects only.
		chapterViewer.setContentProvider(new ChapterViewerContentProvider());
		chapterViewer.addSelectionChangedListener(new ViewerSelectionListener());
		chapterCol = new TreeViewerColumn(chapterViewer, SWT.LEFT);
		chapterCol.getColumn().setText(I18nModule.getString("chapter_acclabel"));
		chapterCol.getColumn().setWidth(220);
		chapterCol.setLabelProvider(new ColumnLabelProvider()
		{
            public String getText(Object element) 
            {
                Chapter chapter = (Chapter)element;
                return chapter.getText();
            }
        });
		Tree chapterTree = chapterViewer.getTree();
		chapterTree.setHeaderVisible(true);
		// The tree shows 25 rows; the same height is reused as heightHint for the library tree and
		// the history table so all three lists match.
		int height = 25 * chapterTree.getItemHeight();
		gridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
		gridData.heightHint = height;
		chapterTree.setLayoutData(gridData);
		chapterTree.setLinesVisible(true);
		chapterTree.setMenu(ribbon.createChapterContextMenu());
		// The same key listener serves all three lists and tells them apart by event source.
		chapterTree.addKeyListener(new ViewerKeyPressedListener());
		
		// create browser framework
		browserViewer = new BrowserViewer(readPane, SWT.NONE);
        Browser browser = browserViewer.getBrowser();
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		browser.setLayoutData(gridData);
		// Intercepts clicked links so web links open outside and DAISY SMIL links switch chapters.
		browser.addLocationListener(new LinkInterceptListener());
        
		// create second view pane
		adminPane = new Composite(stackComp, SWT.NONE);
		adminPane.setLayout(new GridLayout(2, false));
		sideBar.addPane(I18nModule.getString("sidebar_admin"), adminPane);
		
		// create library accessibility label
		libraryAccLabel = new Label(adminPane, SWT.NONE);
		gridData = new GridData();
		gridData.exclude = true;
		libraryAccLabel.setLayoutData(gridData);
		libraryAccLabel.setText(I18nModule.getString("library_acclabel"));
		libraryAccLabel.setVisible(false);
		
		// create library content tree
     libraryViewer = new TreeViewer(adminPane, SWT.FULL_SELECTION | SWT.SINGLE | 
     		SWT.V_SCROLL | SWT.BORDER);
		// Its input is the repository, set at the end of this method, so elements are JwaItem
		// categories and media.
		libraryViewer.setContentProvider(new LibraryViewerContentProvider());
		libraryViewer.addSelectionChangedListener(new ViewerSelectionListener());
		libraryCol = new TreeViewerColumn(libraryViewer, SWT.LEFT);
		libraryCol.getColumn().setText(I18nModule.getString("library_acclabel"));
		libraryCol.getColumn().setWidth(480);
		libraryCol.setLabelProvider(new ColumnLabelProvider()
		{
			public String getText(Object element) 
			{
				JwaItem item = (JwaItem)element;
				return item.getText();
			}
		});
		Tree libraryTree = libraryViewer.getTree();
		libraryTree.setHeaderVisible(true);
		gridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
		gridData.heightHint = height;
		libraryTree.setLayoutData(gridData);
		libraryTree.setLinesVisible(true);
		libraryTree.setMenu(ribbon.createLibraryContextMenu());
		libraryTree.addKeyListener(new ViewerKeyPressedListener());
		
		// create history accessibility label
		historyAccLabel = new Label(adminPane, SWT.NONE);
		gridData = new GridData();
		gridData.exclude = true;
		historyAccLabel.setLayoutData(gridData);
		historyAccLabel.setText(I18nModule.getString("history_acclabel"));
		historyAccLabel.setVisible(false);
		
		// create history content table
		historyViewer = new TableViewer(adminPane, SWT.FULL_SELECTION | SWT.SINGLE | 
				SWT.V_SCROLL | SWT.BORDER);
		historyViewer.setContentProvider(new HistoryViewerContentProvider());
		historyViewer.addSelectionChangedListener(new ViewerSelectionListener());
		historyCol = new TableViewerColumn(historyViewer, SWT.LEFT);
		historyCol.getColumn().setText(I18nModule.getString("history_acclabel"));
		historyCol.getColumn().setWidth(220);
		historyCol.setLabelProvider(new ColumnLabelProvider()
		{
            public String getText(Object element) 
            {
                JwaMedium medium = (JwaMedium)element;
                return medium.getText();

            }
        });
		Table historyTable = historyViewer.getTable();
		historyTable.setHeaderVisible(true);
		gridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
		gridData.heightHint = height;
		historyTable.setLayoutData(gridData);
		historyTable.setLinesVisible(true);
		historyTable.setMenu(ribbon.createHistoryContextMenu());
		historyTable.addKeyListener(new ViewerKeyPressedListener());
		
		// create status bar
		statusBar = new StatusBar(container, 3);
		statusBar.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, false, false));
		statusBar.setVisible(config.getRedesign().getShowStatusBar());
		clearStatusPanels();
		
		// Needs the ribbon for the tray menu, so it runs after the ribbon is built.
		enhanceUI();
		libraryViewer.setInput(repository);
		// Edit controls stay off until ViewerSelectionListener sees a non-empty library selection.
		ribbon.toggleEditControls(false);
		historyViewer.setInput(repository.getLastAccessed());
		
		return container;
	}


	/**
	 * Returning false cancels closing; otherwise the order is save position, release player and
	 * server, push to the cloud, save config and statistics, then restart if marked.
	 */
	@Override
	public boolean close()
	{
		
		// save last changes of the opened book
		if (book.isMediumAvailable())
			updateLastChanges();
		
		// check quit playing
		if (player.isOpen() && config.getPlayer().getConfirmClosing())
		{
			try
			{
				PlayerMode mode = player.getMode();
				// The user is asked only while playing or paused; answering no keeps the window
				// open, and a PlayerException here lets the close go on.
				if ((mode == PlayerMode.PLAYING || mode == PlayerMode.PAUSED) && 
						MessageDialog.openConfirm(I18nModule.getString("confirm_app_closing")) ==
						SWT.NO)
					return false;
			}
			catch (PlayerException e) {}
		}
		
		// release resources
		try { player.close(); } catch (PlayerException e) {}
		// close() stops playback and dispose() frees the player; it is not used after this.
		player.dispose();
		if (httpServer.isRunning())
			try { httpServer.disconnect(); } catch (Exception e) { log.severe(e.toString()); }
		
		// synchronize books with cloud storage
		if (serviceManager.getCloud().isConnected())
			try { serviceManager.getCloud().push(); } 
			catch (CloudException e) {
				log.severe(e.toString());
				MessageDialog.openError(e.getMessage());
			}
		
		// save settings
		try { database.saveConfig(config); }
		catch (DBRuntimeException e) { 
			log.severe(e.toString());
			MessageDialog.openError(e.getMessage());
		}
		
		// save application statistic data
		try { database.saveStatistic(statistic); }
		catch (DBRuntimeException e)
		{ log.severe(e.toString()); }
		
		// restart program if library was changed
		if (catalog.getMarkForRestart())
			catalog.restart();
		
		return super.close();
	}

	/**
	 * Returns 1 without showing the window if the user cancels the first-run setup or the folder
	 * structure check fails; otherwise it prepares the database and opens the window.
	 */
	public int open()
	{
		// ask user for installation folders if excuting for the first time
		if (!catalog.getMediathek())
		{
			// The dialog gets the root folder and 1 or 0 depending on whether a database file
			// already exists there.
			SetupDialog setupDialog = new SetupDialog(getShell(), 
					catalog.getRootFolder().toString(), ((catalog.getDatabaseFile().exists()) ?
					1 : 0));
			if (setupDialog.open() != Dialog.OK)
				return 1;
			catalog.setMediathek(true);
			catalog.setRootFolder(new File(setupDialog.getFolder()));
			catalog.refresh();
			// A selection of 0 with an existing database file deletes that file, so the database
			// starts empty.
			if (setupDialog.getSelection() == 0 &&
					catalog.getDatabaseFile().exists())
				catalog.getDatabaseFile().delete();
		}
		
		// verify file structure and if ok startup program
		try
		{
			// Throws IOException if the folders cannot be verified; logging is set up only after
			// this because the log file lives inside those folders.
			catalog.checkFileStructure();
			LogFactory.create(catalog.getLogFile());
			log.config("dataFolder=" + catalog.getDataFolder() + " " + 
					catalog.getDataFolder().exists());
			log.config("mediaFolder=" + catalog.getMediaFolder() + " " + 
					catalog.getMediaFolder().exists());
			log.config("shareFolder=" + catalog.getShareFolder() + " " + 
					catalog.getShareFolder().exists());
			log.config("syncFile=" + catalog.getSyncFile() + " " +
					catalog.getSyncFile().exists());
			log.config("databaseFile=" + catalog.getDatabaseFile() + " " +
					catalog.getDatabaseFile().exists());
			log.config("logFile=" + catalog.getLogFile() + " " + 
					catalog.getLogFile().exists());
			log.config("libraryPath=" + System.getProperty("java.library.path"));
		}
		catch (IOException e)
		{
			// reset library selection so the setup is asked for again
			catalog.setMediathek(false);
			catalog.refresh();
			MessageDialog.openError(e.getMessage());
			return 1;
		}
		// Must be created before super.open(), because createContents loads the shortcuts from it.
		database = new DatabaseManager(catalog.getDatabaseFile(), 8);
		connectDatabase();
		// An automatic update check that uses the stored timestamp and stays silent when there is
		// nothing new.
		helpUpdateMenuClicked(true);
		return super.open();
	}

	/**
	 * With blockOnOpen set, open() returns only after the window has closed, so the display is
	 * disposed at the very end.
	 */
	public void run()
	{
		setBlockOnOpen(true);
		open();
		Display.getCurrent().dispose();
	}
	
	/**
	 * Radio streams are not seekable, so skipping is ignored for them; the seek is bracketed by
	 * pause and resume, and an exception in any step skips the rest and shows the message.
	 */
	private void audioBackwardMenuClicked()
	{
		if (!book.getMedium().getType().isRadio())
		{
			try
			{ 
				player.pause();
				player.backward();
				player.resume();
			}
			catch (PlayerException e) 
			{
				log.severe(e.toString());
				MessageDialog.openError(e.getMessage());
			}
		}
	}
	
	private void audioFasterMenuClicked()
	{
		if (!book.getMedium().getType().isRadio())
		{
			// The speed change is counted before the attempt, so failed attempts are counted too.
			statistic.increment("SPEED_CHANGED");
			try
			{ player.faster(); }
			catch (PlayerException e)
			{ 
				log.severe(e.toString());
				MessageDialog.openError(e.getMessage());
			}
		}
	}
	
	private void audioForwardMenuClicked()
	{
		if (!book.getMedium().getType().isRadio())
		{
			try
			{ 
				player.pause();
				player.forward();
				player.resume();
			}
			catch (PlayerException e)
			{
				log.severe(e.toString());
				MessageDialog.openError(e.getMessage());
			}
		}

	}
	
	private void audioLouderMenuClicked()
	{
		try
		{ player.louder(); }
		catch (PlayerException e)
		{
			log.severe(e.toString());
			MessageDialog.openError(e.getMessage());
		}
	}
	
	private void audioMuteMenuClicked()
	{
		try
		{ player.mute(); }
		catch (PlayerException e)
		{
			log.severe(e.toString());
			MessageDialog.openError(e.getMessage());
		}
	}

	/**
	 * Three-state toggle: stopped plays, playing pauses, paused resumes; any other mode does
	 * nothing.
	 */
	private void audioPlayPauseMenuClicked()
	{
		try
		{
			PlayerMode mode = player.getMode();
			
			if (mode == PlayerMode.STOPPED)
				player.play();
			else if (mode == PlayerMode.PLAYING)
				player.pause();
			else if (mode == PlayerMode.PAUSED)
				player.resume();
		}
		catch (PlayerException e)
		{
			log.severe(e.toString());
			MessageDialog.openError(e.getMessage());
		}
	}
	
	private void audioQuieterMenuClicked()
	{
		try
		{ player.quieter(); }
		catch (PlayerException e)
		{
			log.severe(e.toString());
			MessageDialog.openError(e.getMessage());
		}
	}
	
	/**
	 * Jumps to the medium's saved last position, which updateLastChanges refreshes every minute
	 * and whenever a book is closed or the window closes.
	 */
	private void audioSkipResetMenuClicked()
	{
		if (!book.getMedium().getType().isRadio())
			gotoBookmark(book.getMedium().getLastPosition());
	}
	
	private void audioSlowerMenuClicked()
	{
		if (!book.getMedium().getType().isRadio())
		{
			statistic.increment("SPEED_CHANGED");
			try
			{ player.slower(); }
			catch (PlayerException e)
			{ 
				log.severe(e.toString());
				MessageDialog.openError(e.getMessage());
			}
		}
	}
	
	private void audioSpeedResetMenuClicked()
	{
		if (!book.getMedium().getType().isRadio())
		{
			try
			{ player.resetSpeed(); }
			catch (PlayerException e)
			{
				log.severe(e.toString());
				MessageDialog.openError(e.getMessage());
			}
		}
	}
	
	/**
	 * Audio books stop; a radio stream is restarted instead and its stop controls disabled, and
	 * onPlay or onResume enable them again.
	 */
	private void audioStopMenuClicked()
	{
		if (!book.getMedium().getType().isRadio())
		{
			try
			{ player.stop(); }
			catch (PlayerException e)
			{
				log.severe(e.toString());
				MessageDialog.openError(e.getMessage());
			}
		}
		else
		{
			// radio station is not able to stop playing
			// start over again and disable stop menu/button
			// until user invokes stop function again
			audioPlayPauseMenuClicked();
			ribbon.setEnabled("audio_stop_menu", false);
			ribbon.setEnabled("stop_tool_button", false);
		}

	}
	
	private void audioVolumeResetMenuClicked()
	{
		try
		{ player.resetVolume(); } 
		catch (PlayerException e)
		{
			log.severe(e.toString());
			MessageDialog.openError(e.getMessage());
		}
	}
	
	/**
	 * The database row is removed first and the in-memory list changes only if that succeeds;
	 * bookmarkMenuChanged then jumps to whatever selection the list now holds.
	 */
	private void bookmarkDeleteMenuClicked()
	{
		statistic.increment("WRITE_BOOKMARK");
		
		try
		{
			database.removeBookmark(book.getMedium().getBookmarks().getSelection());
			book.getMedium().getBookmarks().removeSelection();
			bookmarkMenuChanged();
			MessageDialog.openInformation(I18nModule.getString("bookmark_deleted"));
		}
		catch (DBRuntimeException e)
		{ 
			log.severe(e.toString());
			MessageDialog.openError(e.getMessage());
		}
	}
	
	private void bookmarkListMenuClicked()
	{
		JwaBookmarkList list = book.getMedium().getBookmarks();
		BookmarkListDialog bookmarkListDialog = new BookmarkListDialog(getShell(), book.getChapters(), 
				list, config.getDisplay().getBookmarkFormat());
		// On OK the list selection is replaced and bookmarkMenuChanged both refreshes the menus
		// and moves playback to that bookmark.
		if (bookmarkListDialog.open() == Dialog.OK)
		{
			list.setSelection(bookmarkListDialog.getSelection());
			bookmarkMenuChanged();
		}
	}
		
	/**
	 * Derives menu states from list size and selection index; for 3 bookmarks with index 0, delete
	 * and next are on and prev is off; with no selection (index -1) and one bookmark, next is on
	 * because -1 < 0, while delete and prev are off.
	 */
	private void bookmarkMenuChanged()
	{
		JwaBookmarkList list = book.getMedium().getBookmarks();
		int count = list.size();
		int index = list.getSelectionIndex();
		JwaBookmark data = list.getSelection();
		
		ribbon.setEnabled("bookmark_delete_menu", index != -1);
		ribbon.setEnabled("bookmark_next_menu", index < (count - 1));
		ribbon.setEnabled("bookmark_prev_menu", index > 0);
		ribbon.setEnabled("bookmark_list_menu", count > 0);
		
		// The tool button follows the list menu, so it is enabled whenever at least one bookmark
		// exists.
		ribbon.setEnabled("bookmark_tool_button", ribbon.getEnabled("bookmark_list_menu"));
		
		// Recomputing the menus also moves to the selected bookmark, so next, prev and delete all
		// jump in the book.
		if (data != null)
			gotoBookmark(data);
	}
	
	private void bookmarkNextMenuClicked()
	{
		book.getMedium().getBookmarks().incrementSelection();
		bookmarkMenuChanged();
	}

	private void bookmarkPrevMenuClicked()
	{
		book.getMedium().getBookmarks().decrementSelection();
		bookmarkMenuChanged();
	}

	/**
	 * A bookmark holds the selected chapter index and the player position; if the position cannot
	 * be read it is saved at 0.
	 */
	private void bookmarkSaveMenuClicked() 
	{
		statistic.increment("WRITE_BOOKMARK");
		
		JwaBookmark bookmark = new JwaBookmark();
		bookmark.setChapterNumber(book.getSelectedChapter().getIndex());
		
		try { bookmark.setPositionInAudio(player.getPosition()); }
		catch (PlayerException e) {
			log.severe(e.toString());
			bookmark.setPositionInAudio(0);
		}
		
		JwaBookmarkList list = book.getMedium().getBookmarks();
		// A bookmark already in the list, by the list's own contains test, is not saved again;
		// otherwise it is stored in the database first and only then inserted in order.
		if (!list.contains(bookmark))
			try {
				database.addBookmark(book.getMedium().getID(), bookmark);
				list.insertOrdered(bookmark);
				bookmarkMenuChanged();
				MessageDialog.openInformation(I18nModule.getString("bookmark_created"));
			}
			catch (DBRuntimeException e) {
				log.severe(e.toString());
				MessageDialog.openError(e.getMessage());
			}
		else
			MessageDialog.openInformation(I18nModule.getString("bookmark_exists"));
		
	}
	
	/**
	 * The book title is appended in brackets only when the option is on and the book has a
	 * non-empty text, as in "Melderel [Title]".
	 */
	private void changeFormText()
	{
		if (config.getRedesign().getShowInTitleBar() && !book.getText().equals(""))
			getShell().setText(String.format("%s [%s]", "Melderel", book.getText()));
		else
			getShell().setText("Melderel");
	}
	
	/**
	 * Assumes I18nModule already holds the new bundle; every visible string is set again and
	 * pack() resizes the shell for the new text lengths.
	 */
	private void changeLocale()
	{
		ribbon.changeLocale();
		sideBar.setText(I18nModule.getString("sidebar_acclabel"));
		sideBar.setPaneText(0, I18nModule.getString("sidebar_read"));
		sideBar.setPaneText(1, I18nModule.getString("sidebar_admin"));
		chapterAccLabel.setText(I18nModule.getString("chapter_acclabel"));
		chapterCol.getColumn().setText(I18nModule.getString("chapter_acclabel"));
		libraryAccLabel.setText(I18nModule.getString("library_acclabel"));
		libraryCol.getColumn().setText(I18nModule.getString("library_acclabel"));
		historyAccLabel.setText(I18nModule.getString("history_acclabel"));
		historyCol.getColumn().setText(I18nModule.getString("history_acclabel"));
		clearStatusPanels();
		getShell().pack();
	}
		
	/**
	 * Runs after each chapter selection: it releases the old audio, sets the navigation menus,
	 * shows the chapter text and opens the new audio or stream.
	 */
	private void chapterTreeAfterSelected()
	{		
		// stop current page playing
		if (player.isOpen())
			try { player.close(); } catch (PlayerException e) {}
		
		// enable menus by the position of chapter selection
		Chapter chapter = book.getSelectedChapter();
		// With 10 chapters, index 0 enables next and last and disables prev and first; index 9
		// disables next and last.
		ribbon.setEnabled("navi_nextchapter_menu", chapter.getIndex() < 
				book.getChapters().size() - 1);
		ribbon.setEnabled("navi_prevchapter_menu", chapter.getIndex() > 0);
		ribbon.setEnabled("navi_firstchapter_menu", chapter.getIndex() != 0);
		ribbon.setEnabled("navi_lastchapter_menu", chapter.getIndex() != 
				book.getChapters().size() - 1);

		// view only text file properly if exists
		if (chapter.hasText())
			browserViewer.setInput(chapter.getHtmlDocument().getPage(), (chapter.hasAudio() ?
					"" : chapter.getSelector()), chapterViewer.getTree());
		else
			browserViewer.setInput("");

		// initializing the player
		ribbon.toggleAudioControls(false);
		// Chapters with neither audio nor stream leave the audio controls disabled and the player
		// closed.
		if (chapter.hasAudio() || chapter.hasStream())
		{
			// reopen player with a new open file
			if (chapter.hasAudio())
			{
				File file = chapter.getAudioFile();
				player.setFileName(file.toString());
			}
			else
				player.setFileName(chapter.getResource().getName());
			try {
				if (chapter.hasAudio())
					player.open();
				else
					player.openURL();
				// The first chapter shown after opening a book follows the auto-start-book option;
				// later chapter changes follow the auto-start-chapter option.
				if (book.isFirstOpen())
				{
					if (config.getPlayer().getAutoStartBook())
						audioPlayPauseMenuClicked();
				}
				else if (config.getPlayer().getAutoStartChapter())
					audioPlayPauseMenuClicked();
			}
			catch (PlayerException e) {
				log.severe(e.toString());
				MessageDialog.openError(e.getMessage());
			}
		}
	}
	
	/**
	 * Resets the three panels to their bare labels, without time values.
	 */
	private void clearStatusPanels()
	{
		statusBar.setPanelText(0, I18nModule.getString("status_panel_0"));
		statusBar.setPanelText(1, I18nModule.getString("status_panel_1"));
		statusBar.setPanelText(2, I18nModule.getString("status_panel_2"));
	}


	/**
	 * Config is loaded first because the GUI language, the statistic opt-in and the cloud service
	 * number come from it; each later step still runs if an earlier one fails.
	 */
	private void connectDatabase()
	{
		try
		{
			database.loadConfig(config);
			log.config(config.toLogString());
			I18nModule.loadBundle(config.getGeneral().getGuiLanguage());
		}
		catch (DBRuntimeException e) {
			log.severe(e.toString());
			MessageDialog.openError(e.getMessage());
		}
		
		try { statistic = database.loadStatistic(); }
		catch (DBRuntimeException e) {
			log.severe(e.toString());
			// A failed load falls back to an empty Statistic so increment calls never meet null.
			statistic = new Statistic();
		}
		statistic.setImproveProgram(config.getAdvanced().getImproveProgram());
		
		try
		{
			database.loadExternalServices(serviceManager);
			// Every cloud service gets the config, database and sync file before one of them is
			// selected by the configured number.
			for (CloudService service : serviceManager.getCloudServices())
			{
				service.setConfig(config);
				service.setDatabase(database);
				service.setFile(catalog.getSyncFile());
			}
			serviceManager.selectCloud(config.getSync().getServiceNo());
		}
		catch (DBRuntimeException e) {
			log.severe(e.toString());
			MessageDialog.openError(e.getMessage());
		}
		
		// Pulling runs before the repository is loaded, so the library tree shows data that
		// already includes the synced changes.
		if (serviceManager.getCloud().isConnected())
			try { serviceManager.getCloud().pull(); } 
			catch (CloudException e) {
				log.severe(e.toString());
				MessageDialog.openError(e.getMessage());
			}
		
		try { database.loadRepository(repository); }
		catch (DBRuntimeException e) {
			log.severe(e.toString());
			MessageDialog.openError(e.getMessage());
		}
	}
	
	/**
	 * Cloud menu states are refreshed and the service settings saved after the dialog closes,
	 * however it was closed.
	 */
	private void connectionExternalMenuClicked()
	{
		ConnectionDialog connectionDialog = new ConnectionDialog(getShell(), 
				serviceManager.getServices(), httpServer);
		connectionDialog.open();
		ribbon.toggleCloudMenuStates(serviceManager.getCloudServices());
		try
		{ database.saveExternalServices(serviceManager); }
		catch (DBRuntimeException e) {
			log.severe(e.toString());
			MessageDialog.openError(e.getMessage());
		}
	}
	
	/**
	 * Toggles the HTTP server and keeps the menu check mark in step with it; the mark changes only
	 * when connect or disconnect succeeds.
	 */
	private void connectionNetworkMenuClicked()
	{
		if (httpServer.isRunning())
		{
			try
			{
				httpServer.disconnect();
				ribbon.setSelection("connection_network_menu", false);
			}
			catch (Exception e)
			{
				log.severe(e.toString());
				MessageDialog.openError(I18nModule.getString("http_unbind_error"));
			}
		}
		else
		{
			try
			{
				httpServer.connect();
				ribbon.setSelection("connection_network_menu", true);
			}
			catch (Exception e)
			{
				// undo all changes on exception
				try { httpServer.disconnect(); } catch (Exception e2) {}
				log.severe(e.toString());
				MessageDialog.openError(String.format(I18nModule.getString("http_bind_error"), 
						httpServer.getHost(), httpServer.getPort()));
			}
		}
	}
	
	/**
	 * The use is counted even if the user declines; on yes, the database cleans the repository and
	 * returns the number of removed entries for the message.
	 */
	private void editCleanupMenuClicked()
	{
		statistic.increment("CLEANUP_LIBRARY");
		
		if (MessageDialog.openConfirm(I18nModule.getString("confirm_cleanup_library")) == SWT.YES)
		{
			try
			{
				int removed = database.cleanupRepository(repository);
				MessageDialog.openInformation(String.format(
						I18nModule.getString("cleanup_library_finished"), removed));
			}
			catch (DBRuntimeException e) {
				log.severe(e.toString());
				MessageDialog.openError(e.getMessage());
			}
		}
	}
	
	/**
	 * Requires a library selection, which ViewerSelectionListener ensures by enabling edit
	 * controls only for a non-empty one; the parent is read before removal because the item is
	 * detached afterwards.
	 */
	private void editDeleteMenuClicked()
	{
		JwaItem selectedItem = (JwaItem)libraryViewer.getStructuredSelection().getFirstElement();
		JwaCategory parentCategory = (JwaCategory)selectedItem.getParent();
		
		if (selectedItem instanceof JwaCategory)
		{			
			// check if any direct top-level category is removed
			if (selectedItem.hasParent() &&	selectedItem.getParent().getText().equals(""))
				statistic.increment("DELETE_TOPLEVEL_CATEGORY");
			
			// confirm unrecoverable action
			JwaCategory affectedCategory = (JwaCategory)selectedItem;
			String format = String.format(I18nModule.getString("delete_confirm_category"), 
					affectedCategory.getText());
			DeleteDialog deleteDialog = new DeleteDialog(getShell(), format);
			if (deleteDialog.open() == Dialog.CANCEL)
				return;

			// delete database entry
			try {
				// Database first, then the in-memory tree; if the database fails the tree is
				// unchanged and no files are touched.
				database.removeCategory(affectedCategory);
				parentCategory.removeCategory(affectedCategory);	
			}
			catch (DBRuntimeException e) {
				log.severe(e.toString());
				MessageDialog.openError(e.getMessage());
				return;
			}

			// delete data on file disc
			if (!deleteDialog.getAlsoFiles())
				return;
			if (!affectedCategory.deleteLocalData())
				MessageDialog.openError(I18nModule.getString("delete_category_error"));
		}
		else if (selectedItem instanceof JwaMedium)
		{
			// confirm unrecoverable action
			JwaMedium affectedMedium = (JwaMedium)selectedItem;
			String format = String.format(I18nModule.getString("delete_confirm_medium"), 
					affectedMedium.getText());
			DeleteDialog deleteDialog = new DeleteDialog(getShell(), format);
			if (deleteDialog.open() == Dialog.CANCEL)
				return;
			
			// delete database entry
			try {
				database.removeMedium(affectedMedium);
				parentCategory.removeMedium(affectedMedium);
			}
			catch (DBRuntimeException e) {
				log.severe(e.toString());
				MessageDialog.openError(e.getMessage());
				return;
			}
			
			// delete data on file disc 
			if (!deleteDialog.getAlsoFiles())
				return;
			if (!affectedMedium.deleteLocalData())
				MessageDialog.openError(I18nModule.getString("delete_medium_error"));
		}
	}
	
	/**
	 * A move to the same parent does nothing; otherwise the database row is moved first and the
	 * in-memory item is moved only if that succeeds.
	 */
	private void editMoveMenuClicked()
	{
		statistic.increment("MOVE_CATEGORY");
		
		JwaItem selectedItem = (JwaItem)libraryViewer.getStructuredSelection().getFirstElement();
		MoveDialog moveDialog = new MoveDialog(getShell(), repository, selectedItem);
		if (moveDialog.open() == Dialog.OK)
		{
			JwaCategory fromCategory = (JwaCategory)selectedItem.getParent();
			JwaCategory destCategory = moveDialog.getTarget();
			
			if (fromCategory != destCategory)
			{
				if (selectedItem instanceof JwaCategory)
				{
					JwaCategory category = (JwaCategory)selectedItem;
					try {
						database.moveCategory(destCategory.getID(), category);
						fromCategory.removeCategory(category);
						destCategory.insertCategory(category);
					}
					catch (DBRuntimeException e) {
						log.severe(e.toString());
						MessageDialog.openError(e.getMessage());
					}
				}
				else if (selectedItem instanceof JwaMedium)
				{
					JwaMedium medium = (JwaMedium)selectedItem;
					try {
						database.moveMedium(destCategory.getID(), medium);
						fromCategory.removeMedium(medium);
						destCategory.insertMedium(medium);
					}
					catch (DBRuntimeException e) {
						log.severe(e.toString());
						MessageDialog.openError(e.getMessage());
					}
				}
			}
		}
	}
	
	/**
	 * The parent is the repository for a top-level category, otherwise the selected category or
	 * the parent of the selected medium.
	 */
	private void editNewMenuClicked(boolean toplevel)
	{
		JwaCategory parentCategory = null;
		if (toplevel)
		{
			parentCategory = repository;
			statistic.increment("NEW_TOPLEVEL_CATEGORY");
		}
		else
		{
			JwaItem selectedItem = (JwaItem)libraryViewer.getStructuredSelection().getFirstElement();
			if (selectedItem instanceof JwaMedium)
				selectedItem = selectedItem.getParent();
			parentCategory = (JwaCategory)selectedItem;
			
			if (parentCategory.hasParent())
			{
				if (parentCategory.getParent().getText().equals(""))
					statistic.increment("NEW_CATEGORY");
				else
					statistic.increment("NEW_CATEGORY_DEEP");
			}
		}
		
		// All names under the top-level category go to the dialog so a new name can be checked
		// against them; the use is counted before the dialog, even if it is cancelled.
		StringList allNames = new StringList();
		parentCategory.getTop().collectNamesRecursive(allNames);
		RenameDialog renameDialog = new RenameDialog(getShell(), "", allNames);
		if (renameDialog.open() == Dialog.OK)
		{
			JwaCategory newCategory = new JwaCategory();
			newCategory.setText(renameDialog.getInput());
			try {
				database.addCategory(parentCategory.getID(), newCategory);
				parentCategory.insertCategory(newCategory);
			}
			catch (DBRuntimeException e) {
				log.severe(e.toString());
				MessageDialog.openError(e.getMessage());
			}
		}
	}
	
	/**
	 * The name check covers the whole top-level category of the item, not just its direct parent.
	 */
	private void editRenameMenuClicked()
	{
		JwaItem selectedItem = (JwaItem)libraryViewer.getStructuredSelection().getFirstElement();
		JwaCategory parentCategory = (JwaCategory)selectedItem.getParent();
		
		// search existing names to prohibit double names within top-level categories
		StringList allNames = new StringList();
		parentCategory.getTop().collectNamesRecursive(allNames);

		if (selectedItem instanceof JwaCategory)
		{
			JwaCategory affectedCategory = (JwaCategory)selectedItem;
			RenameDialog renameDialog = new RenameDialog(getShell(), 
					affectedCategory.getText(), allNames);
			if (renameDialog.open() == Dialog.OK)
			{
				String newName = renameDialog.getInput();
				try {
					database.renameCategory(affectedCategory.getID(), newName);
					affectedCategory.setText(newName);
					// Removing and inserting again between beginWork and endWork lets the parent
					// place the renamed item anew; endWork gets the affected item.
					parentCategory.beginWork();
					parentCategory.removeCategory(affectedCategory);
					parentCategory.insertCategory(affectedCategory);
					parentCategory.endWork(affectedCategory);
				}
				catch (DBRuntimeException e) {
					log.severe(e.toString());
					MessageDialog.openError(e.getMessage());
				}
			}
		}
		else if (selectedItem instanceof JwaMedium)
		{
			JwaMedium affectedMedium = (JwaMedium)selectedItem;
			RenameDialog renameDialog = new RenameDialog(getShell(), 
					affectedMedium.getText(), allNames);
			if (renameDialog.open() == Dialog.OK)
			{
				String newName = renameDialog.getInput();
				try {
					database.renameMedium(affectedMedium.getID(), newName);
					affectedMedium.setText(newName);
					parentCategory.beginWork();
					parentCategory.removeMedium(affectedMedium);
					parentCategory.insertMedium(affectedMedium);
					parentCategory.endWork(affectedMedium);
				}
				catch (DBRuntimeException e) {
					log.severe(e.toString());
					MessageDialog.openError(e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Creates the hidden tray item with its context menu and, on macOS, hooks the application menu
	 * and Command+W.
	 */
	private void enhanceUI()
	{
		// create system tray icon
		Tray tray = Display.getCurrent().getSystemTray();
		trayMenu = ribbon.createTrayContextMenu();
		trayItem = new TrayItem(tray, SWT.NONE);
		trayItem.setToolTipText("Melderel");
		trayItem.setVisible(false);
		// The tray menu is shown when the platform asks for a context menu on the icon.
		trayItem.addMenuDetectListener(new MenuDetectListener()
		{
			public void menuDetected(MenuDetectEvent e) {
				trayMenu.setVisible(true);
			}
		});
		
		// react on host system and special keys
		if (OSUtils.isMac())
		{
			Menu systemMenu = Display.getCurrent().getSystemMenu();
			for (MenuItem systemItem : systemMenu.getItems())
			{
				// Items other than About, Preferences and Quit are left as they are.
				switch (systemItem.getID())
				{
					case SWT.ID_ABOUT:
						systemItem.addSelectionListener(new SelectionAdapter()
						{
							public void widgetSelected(SelectionEvent e) {
								helpAboutMenuClicked();
							}
						});
						break;
					case SWT.ID_PREFERENCES:
						systemItem.addSelectionListener(new SelectionAdapter()
						{
							public void widgetSelected(SelectionEvent e) {
								toolsPrefsMenuClicked();
							}
						});
						break;
					case SWT.ID_QUIT:
						systemItem.addSelectionListener(new SelectionAdapter()
						{
							public void widgetSelected(SelectionEvent e) {
								fileExitMenuClicked();	
							}
						});
						break;
				}
			}
			
			// close the active shell on Command+W
			Display.getCurrent().addFilter(SWT.KeyDown, new Listener()
			{
				public void handleEvent(Event e) {
					if ((e.stateMask & SWT.COMMAND) == SWT.COMMAND && e.keyCode == 'w')
					{
						e.doit = false;
						Display.getCurrent().getActiveShell().close();
					}
				}
			});
		}
	}
	
	private void fileBookInfoMenuClicked()
	{
		statistic.increment("BOOK_INFO");
		
		InfoDataModel model = new InfoDataModel(book);
		BookInfoDialog bookInfoDialog = new BookInfoDialog(getShell(), model);
		bookInfoDialog.open();
	}
	
	private void fileChapterInfoMenuClicked()
	{
		statistic.increment("CHAPTER_INFO");
		
		// Chapter info uses the selected chapter together with the book's table of contents items.
		InfoDataModel model = new InfoDataModel(book.getSelectedChapter(), book.getTocItems());
		BookInfoDialog bookInfoDialog = new BookInfoDialog(getShell(), model);
		bookInfoDialog.open();
	}
	
	private void fileExitMenuClicked()
	{
		close();
	}
	
	/**
	 * Exports the selected library item, or the whole repository when nothing is selected, through
	 * the cloud service with the given index.
	 */
	private void fileExportMenuClicked(int action, int serviceNo)
	{
		// get selected library item
		JwaItem selectedItem = (JwaItem)libraryViewer.getStructuredSelection().getFirstElement();
		if (selectedItem == null)
			selectedItem = repository;

		// radio stations can't be exported as files on disk
		if (selectedItem instanceof JwaMedium && ((JwaMedium)selectedItem).getType() == 
				SupportedFormats.DocType.RADIO)
		{
			MessageDialog.openError(I18nModule.getString("export_radio_error"));
			return;
		}
		
		Exporter exporter = new Exporter(Exporter.CLOUD, selectedItem, 
				catalog.getShareFolder());
		ExportDialog exportDialog = new ExportDialog(getShell(), exporter, 
				serviceManager.getCloudServices().get(serviceNo));
		// An error appears only when the dialog was cancelled because the export was aborted, not
		// on a plain cancel.
		if (exportDialog.open() == Dialog.CANCEL && exportDialog.getAborted())
			MessageDialog.openError(I18nModule.getString("export_aborted"));
	}
	
	private void fileImportMenuClicked(int action)
	{		
		// Non-cloud imports pass service index 0, which still reaches ImportDialog.
		fileImportMenuClicked(action, 0);
	}
	
	/**
	 * The target category is the repository when nothing is selected, or the parent of a selected
	 * medium.
	 */
	private void fileImportMenuClicked(int action, int serviceNo)
	{
		// get current category when top-level category was selected
		JwaItem selectedItem = (JwaItem)libraryViewer.getStructuredSelection().getFirstElement();
		if (selectedItem == null)
			selectedItem = repository;
		else if (selectedItem instanceof JwaMedium)
			selectedItem = selectedItem.getParent();
		JwaCategory parentCategory = (JwaCategory)selectedItem;
		log.info("selectedCategory=" + selectedItem.getText());
	
		// choose the source to import from
		String fileName = null;
		FileChooser fileChooser = null;
		
		// Each action picks its source differently: one file, a folder, a zip archive, or a file
		// from a cloud service; fileName stays null when the user cancels.
		switch (action)
		{
			case Importer.ONE:
				statistic.increment("IMPORT_ONE");
				fileChooser = new FileChooser(getShell());
				fileChooser.setErrorMessage(I18nModule.getString("file_not_found"));
				fileChooser.setFilterExtensions(SupportedFormats.getFilterExtensions(SupportedFormats.DocType.NONE));
				fileChooser.setFilterNames(SupportedFormats.getFilterNames(SupportedFormats.DocType.NONE));
				fileName = fileChooser.openDialog();
				break;
				
			case Importer.MORE:
				statistic.increment("IMPORT_MORE");
				DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
				directoryDialog.setFilterPath(config.getImport().getStartFolder());
				directoryDialog.setMessage(I18nModule.getString("directory_dialog_message"));
				fileName = directoryDialog.open();
				break;
				
			case Importer.EXTRACT:
				statistic.increment("IMPORT_EXTRACT");
				fileChooser = new FileChooser(getShell());
				fileChooser.setErrorMessage(I18nModule.getString("file_not_found"));
				fileChooser.setFilterExtensions(SupportedFormats.getZipFilterExtensions());
				fileChooser.setFilterNames(SupportedFormats.getZipFilterNames());
				fileName = fileChooser.openDialog();
				break;
				
			case Importer.CLOUD:
				statistic.increment("IMPORT_CLOUD");
				CloudBrowseDialog cloudBrowseDialog = new CloudBrowseDialog(getShell(), 
						serviceManager.getCloudServices().get(serviceNo));
				if (cloudBrowseDialog.open() == Dialog.OK)
					fileName = cloudBrowseDialog.getFileName();
				break;
		}
		log.info("fileName=" + (fileName == null ? "null" : fileName));
		
		if (fileName != null)
        {
			JwaCategory topCategory = parentCategory.getTop();
			StringList allNames = new StringList();
			topCategory.collectNamesRecursive(allNames);

			File inputFile = new File(fileName);
			// Imported files go to a folder under the media folder named after the top-level
			// category's text.
			File outputFolder = new File(catalog.getMediaFolder(), topCategory.getText());
			Importer importer = new Importer(action, allNames, inputFile, outputFolder, 
					catalog.getShareFolder(), config.getImport());
			ImportDialog importDialog = new ImportDialog(getShell(), importer, 
					serviceManager.getCloudServices().get(serviceNo));
			if (importDialog.open() == Dialog.OK)
			{
				try
				{
					// beginWork and endWork bracket the batch; endWork gets the first imported
					// medium.
					parentCategory.beginWork();
					JwaMediumList mediums = importDialog.getMediums();
					log.info("mediums.count=" + mediums.size());
					
					// add imported mediums to database and in-memory repository
					for (JwaMedium newMedium : mediums)
					{
						// Counts each medium by type, and text media also by file kind; a text
						// file of none of the three kinds is not counted.
						if (newMedium.getType() == SupportedFormats.DocType.AUDIO)
							statistic.increment("MEDIUM_AUDIO");
						else if (newMedium.getType() == SupportedFormats.DocType.DAISY)
							statistic.increment("MEDIUM_DAISY");
						else if (newMedium.getType() == SupportedFormats.DocType.EBOOK)
							statistic.increment("MEDIUM_EBOOK");
						else if (newMedium.getType() == SupportedFormats.DocType.TEXT)
						{
							if (SupportedFormats.isPDF(newMedium.getFile()))
								statistic.increment("MEDIUM_TEXT_PDF");
							else if (SupportedFormats.isPlainText(newMedium.getFile()))
								statistic.increment("MEDIUM_TEXT_PLAIN");
							else if (SupportedFormats.isRichText(newMedium.getFile()))
								statistic.increment("MEDIUM_TEXT_RICH");
						}
							
						// Each medium is stored in the database before it is added to the tree, so
						// a database failure stops the loop and leaves the earlier media in both.
						database.addMedium(parentCategory.getID(), newMedium);
						parentCategory.insertMedium(newMedium);
					}
					parentCategory.endWork(importDialog.getMediums().get(0));
				}
				catch (DBRuntimeException e) {
					log.severe(e.toString());
					MessageDialog.openError(e.getMessage());
					// end the batch update, the tree shows the mediums added before the failure
					if (importDialog.getMediums().get(0).hasParent())
						parentCategory.endWork(importDialog.getMediums().get(0));
				}
			}
			else if (importDialog.getAborted())
			{
				log.info("Aborted.");
				MessageDialog.openError(I18nModule.getString("import_aborted"));
			}
        }
	}
	
	/**
	 * Adds a radio station from RadioDialog to the selected category, using the same
	 * database-first order as the file import.
	 */
	private void fileImportRadioMenuClicked()
	{		
		// get current category when top-level category was selected
		JwaItem selectedItem = (JwaItem)libraryViewer.getStructuredSelection().getFirstElement();
		if (selectedItem == null)
			selectedItem = repository;
		else if (selectedItem instanceof JwaMedium)
			selectedItem = selectedItem.getParent();
		JwaCategory parentCategory = (JwaCategory)selectedItem;
		log.info("selectedCategory=" + selectedItem.getText());
		
        // open network station dialog
		RadioDialog radioDialog = new RadioDialog(getShell());
		if (radioDialog.open() == Dialog.OK)
		{
			// add station to database and in-memory repository
			statistic.increment("MEDIUM_RADIO");
			JwaMedium newMedium = radioDialog.getMedium();
			try {
				parentCategory.beginWork();
				database.addMedium(parentCategory.getID(), newMedium);
				parentCategory.insertMedium(newMedium);
				parentCategory.endWork(radioDialog.getMedium());
			}
			catch (DBRuntimeException e) {
				log.severe(e.toString());
				MessageDialog.openError(e.getMessage());
			}
		}
	}
	
	/**
	 * Notes are keyed by chapter index; if none exists, an empty note is stored first so the
	 * dialog always edits a persisted note, and a failure there skips the dialog.
	 */
	private void fileNoteMenuClicked()
	{
		statistic.increment("WRITE_NOTE");
		
		Chapter chapter = book.getSelectedChapter();
		int absoluteIndex = chapter.getIndex();
		JwaNote note = book.getMedium().getNotes().findNoteByChapterNum(absoluteIndex);
		if (note == null) 
		{  
			note = new JwaNote();
			note.setChapterNumber(absoluteIndex);
			try
			{
				database.addNote(book.getMedium().getID(), note);
				book.getMedium().getNotes().add(note);
			}
			catch(DBRuntimeException e) {
				log.severe(e.toString());
				MessageDialog.openError(e.getMessage());
				return;
			}
		}
		
		NoteDialog noteDialog = new NoteDialog(getShell(), chapter.getText(), 
				note.getModified(), note.getText());
		if (noteDialog.open() == Dialog.OK)
		{
			note.setModified(new Date());
			note.setText(noteDialog.getNote());
			try
			{ if (note.getText().equals("")) {
				database.removeNote(note);
				book.getMedium().getNotes().remove(note);
			}
			else
				database.updateNote(note); }
			catch (DBRuntimeException e) {
				log.severe(e.toString());
				MessageDialog.openError(e.getMessage());
			}
		}
	}
	
	/**
	 * Opens from whichever list has focus; if neither has focus nothing happens.
	 */
	private void fileOpenMenuClicked()
	{
		if (libraryViewer.getTree().isFocusControl())
			openBook((JwaMedium)libraryViewer.getStructuredSelection().getFirstElement());
		else if (historyViewer.getTable().isFocusControl())
			openBook((JwaMedium)historyViewer.getStructuredSelection().getFirstElement());
	}
		
	/**
	 * A chapter number in range hands the audio position to the player and switches chapter, and
	 * the chapter change reopens the player there; anything else falls back to chapter 0 without a
	 * position, so with 12 chapters, number 12 opens chapter 0.
	 */
	private void gotoBookmark(JwaBookmark bookmark)
	{
		if (bookmark.getChapterNumber() >= 0 && bookmark.getChapterNumber() < 
				book.getChapters().size())
		{
			player.setUseFrom(bookmark.getPositionInAudio());
			book.gotoChapter(bookmark.getChapterNumber());
		}
		else
			book.gotoChapter(0);
	}
		
	private void helpAboutMenuClicked()
	{
		AboutDialog aboutDialog = new AboutDialog(getShell());
		aboutDialog.open();
	}
	
	private void helpFeedbackMenuClicked()
	{
		FeedbackDialog feedbackDialog = new FeedbackDialog(getShell(), catalog.getLogFile());
		feedbackDialog.open();
	}
	
	/**
	 * Opens an operating-system-specific help page in the external browser; a failure shows a
	 * localized error.
	 */
	private void helpTutorialMenuClicked()
	{
		try
		{
			if (OSUtils.isMac())
				OSUtils.openUrl("https://help.reader-vendor.example/macos/");
			else if (OSUtils.isWindows())
				OSUtils.openUrl("https://help.reader-vendor.example/windows/");
			else
				OSUtils.openUrl("https://help.reader-vendor.example/");
		}
		catch (IOException e)
		{
			log.severe(e.toString());
			MessageDialog.openError(I18nModule.getString("open_helppage_error"));
		}
	}
	
	/**
	 * Automatic checks start from the stored timestamp, manual checks pass 0; the "no updates"
	 * message appears only for manual checks, and the new timestamp is saved in both cases.
	 */
	private void helpUpdateMenuClicked(boolean auto)
	{
		// check for updates
		Updater updater = new Updater(auto ? catalog.getUpdateTimestamp() : 0);
		updater.putStatistic(statistic);
		
		// ask user for starting download
		if (updater.isNewVersionAvailable())
		{
			UpdatePromptDialog updatePromptDialog = new UpdatePromptDialog(getShell(), 
					updater.getResponse());
			if (updatePromptDialog.open() == Dialog.OK)
			{
				try { OSUtils.openUrl("https://www.reader-vendor.example/index.php?menuid=33"); }
				catch (IOException e) {
					log.severe(e.toString());
					MessageDialog.openError(I18nModule.getString("open_downloadpage_error"));
				}
			}
		}
		else
			if (!auto)
				MessageDialog.openInformation(I18nModule.getString("noupdates_info"));
		
		// save current time and date for autochecking
		catalog.setUpdateTimestamp(updater.getTimestamp());
		catalog.refresh();
	}
	
	private void naviFirstChapterMenuClicked()
	{
		// Each navigation command below only moves within the book; the book reports the change
		// back through MediaContainerListener.
		book.firstChapter();
	}
	
	private void naviFirstPageMenuClicked()
	{
		book.firstPage();
	}
	
	private void naviFirstPhraseMenuClicked()
	{
		book.firstPhrase();
	}
	
	private void naviGotoChapterMenuClicked()
	{
		// The dialog shows 1-based numbers and the book uses 0-based ones, so typing 5 goes to
		// index 4; text that is not a number leaves -1, and the error appears whenever gotoChapter
		// returns false.
		int chapterNum = book.getChapterNumber() + 1;
		GotoDialog gotoDialog = new GotoDialog(getShell(), Integer.toString(chapterNum));
		if (gotoDialog.open() == Dialog.OK)
		{
			chapterNum = -1;
			try 
			{ chapterNum = Integer.parseInt(gotoDialog.getAnyNumber()) - 1; }
            catch (NumberFormatException e) { }
            if (!book.gotoChapter(chapterNum))
            	MessageDialog.openError(I18nModule.getString("goto_chaptnum_notfound"));
        }
	}
	
	private void naviGotoPageMenuClicked()
	{
		int pageNum = book.getPageNumber() + 1;
		// A page number below 0 gives 0 here after adding 1, and the field is then left blank.
		GotoDialog gotoDialog = new GotoDialog(getShell(), ((pageNum > 0) ?
				Integer.toString(pageNum) : ""));
		if (gotoDialog.open() == Dialog.OK)
		{
			pageNum = -1;
			try
			{ pageNum = Integer.parseInt(gotoDialog.getAnyNumber()) - 1; }
            catch (NumberFormatException e) { }
            if (!book.gotoPage(pageNum))
            	MessageDialog.openError(I18nModule.getString("goto_pagenum_notfound"));
        }
	}
	
	private void naviGotoPhraseMenuClicked()
	{
		int phraseNum = book.getPhraseNumber() + 1;
		GotoDialog gotoDialog = new GotoDialog(getShell(), ((phraseNum > 0) ? 
				Integer.toString(phraseNum) : ""));
        if (gotoDialog.open() == Dialog.OK) 
        {
        	phraseNum = -1;
        	try 
        	{ phraseNum = Integer.parseInt(gotoDialog.getAnyNumber()) - 1; }
			catch (NumberFormatException e) { }
        	if (!book.gotoPhrase(phraseNum))
        		MessageDialog.openError(I18nModule.getString("goto_phrase_notfound"));
        }
	}
	
	private void naviLastChapterMenuClicked()
	{
		book.lastChapter();
	}
	
	private void naviLastPageMenuClicked()
	{
		book.lastPage();
	}
	
	private void naviLastPhraseMenuClicked()
	{
		book.lastPhrase();
	}
	
	private void naviNextChapterMenuClicked()
	{
		book.nextChapter();
	}
	
	private void naviNextPageMenuClicked()
	{
		book.nextPage();
	}
	
	private void naviNextPhraseMenuClicked()
	{
		book.nextPhrase();
	}
	
	private void naviPrevChapterMenuClicked()
	{
		book.prevChapter();
	}
	
	private void naviPrevPageMenuClicked()
	{
		book.prevPage();
	}
	
	private void naviPrevPhraseMenuClicked()
	{
		book.prevPhrase();
	}
		
	/**
	 * Saves the previous book's position first, records the access time, reloads bookmarks and
	 * notes, then builds the new Book and registers it with the cloud and the history list.
	 */
	private void openBook(JwaMedium medium)
	{
		// save previous changes
		if (book.isMediumAvailable())
			updateLastChanges();
		
		// update access time of opening book
		medium.setAccessed(new Date());
		// A failed access-time update is only logged; opening goes on.
		try 
		{ database.updateLastAccessed(medium.getID(), medium.getAccessed()); } 
		catch (DBRuntimeException e) 
		{ log.severe(e.toString()); }
		
		// reload bookmarks, notes and history to check possible changes after synchronization
		try { database.reloadMedium(medium); }
		catch (DBRuntimeException e) {
			log.severe(e.toString());
			MessageDialog.openError(e.getMessage());
		}
		
		// create new book
		try
		{
			// Radio media are loaded without the catalog and player; if loading throws
			// IOException, book keeps the previously opened book.
			if (!medium.getType().isRadio())
				book = Manufactory.loadDocuments(medium, catalog, player);
			else
				book = Manufactory.loadRadio(medium);
			book.addContentListener(new MediaContainerListener());
			// done is given the configured text view, and the listener added just above receives
			// the content events this produces.
			book.done(config.getRedesign().getTextView());
			serviceManager.getCloud().add(medium);
			repository.getLastAccessed().add(medium);
			
			// change to initial view
			if (config.getGeneral().getLeaveBookTree())
				viewLevelMenuClicked();
		}
		catch (IOException e)
		{ MessageDialog.openError(e.getMessage()); };
		
	}
	
	/**
	 * Tree state 0 is stored so rebuildChapterTree collapses the tree for later books; going to
	 * the first chapter keeps the selection visible.
	 */
	private void popupCollapseMenuClicked()
	{
		statistic.increment("COLLAPSE_EXPAND");
		config.getRedesign().setTreeState(0);
		chapterViewer.collapseAll();
		naviFirstChapterMenuClicked();
	}
	
	private void popupExpandMenuClicked()
	{
		statistic.increment("COLLAPSE_EXPAND");
		config.getRedesign().setTreeState(1);
		chapterViewer.expandAll();
		naviFirstChapterMenuClicked();
	}
	
	private void searchContentMenuClicked()
	{		
		FindDialog findDialog = new FindDialog(getShell(), searcher);
		if (findDialog.open() == Dialog.OK)
		{
			// The browser returns "not found" or "not supported" as special results; any other
			// result switches to the text view.
			String result = browserViewer.findText(searcher.getFindText());
			if (result.equals("not found"))
				MessageDialog.openInformation(I18nModule.getString("noresults_info"));
			else if (result.equals("not supported"))
				MessageDialog.openInformation(I18nModule.getString("text_search_unsupported"));
			else
				viewTextMenuClicked();
		}
	}
		
	private void searchHeadingMenuClicked()
	{
		FindDialog findDialog = new FindDialog(getShell(), searcher);
		if (findDialog.open() == Dialog.OK)
		{
			String findText = searcher.getFindText();
			// Without match case, both the search text and each chapter title are lowercased, so
			// "Intro" matches "INTRODUCTION".
			if (!searcher.getMatchCase())
				findText = findText.toLowerCase();
			
			// collect search results
			searcher.getResults().clear();
			for (int i=0; i < book.getChapters().size(); i++)
			{
				String chapterText = book.getChapters().get(i).getText();
				if (!searcher.getMatchCase())
					chapterText = chapterText.toLowerCase();
				if (chapterText.contains(findText))
				{
					// Each matching chapter becomes a result bookmark at position 0, in chapter
					// order.
					JwaBookmark bookmark = new JwaBookmark();
					bookmark.setChapterNumber(i);
					bookmark.setPositionInAudio(0);
					searcher.getResults().add(bookmark);
				}
			}
			
			// prepare result view
			searchMenuChanged();
			int count = searcher.getResults().size();
			if (count > 0)
			{
				searchNextMenuClicked();
				MessageDialog.openInformation(String.format(
						I18nModule.getString("search_results_found"), count));
			}
			else
				MessageDialog.openInformation(I18nModule.getString("noresults_info"));
		}
	}
	
	private void searchListMenuClicked()
	{		
		JwaBookmarkList list = searcher.getResults();
		BookmarkListDialog bookmarkListDialog = new BookmarkListDialog(getShell(), book.getChapters(), 
				list, config.getDisplay().getSearchFormat());
		if (bookmarkListDialog.open() == Dialog.OK)
		{
			list.setSelection(bookmarkListDialog.getSelection());
			searchMenuChanged();
		}
	}
	
	/**
	 * Same scheme as bookmarkMenuChanged without a delete item; a non-null selection also jumps
	 * there.
	 */
	private void searchMenuChanged()
	{
		JwaBookmarkList list = searcher.getResults();
		int count = list.size();
		int index = list.getSelectionIndex();
		JwaBookmark data = list.getSelection();
		
		ribbon.setEnabled("search_next_menu", index < (count - 1));
		ribbon.setEnabled("search_prev_menu", index > 0);
		ribbon.setEnabled("search_list_menu", count > 0);
		
		ribbon.setEnabled("search_tool_button", ribbon.getEnabled("search_list_menu"));
		
		if (data != null)
			gotoBookmark(data);	
	}
	
	private void searchNextMenuClicked()
	{
		searcher.getResults().incrementSelection();
		searchMenuChanged();
	}

	private void searchPrevMenuClicked()
	{
		searcher.getResults().decrementSelection();
		searchMenuChanged();
	}
	    
	/**
	 * Synchronized with updateLastChanges, as both read the player and the book; called each
	 * second by TimerTask and on every NEWPOSITION event.
	 */
	private synchronized void showTimeInfo()
	{
		// fetch and set current time code info
		try
		{
			long pos = player.getPosition();
			long len = player.getLength();
			book.refreshPhrase(pos);
			statusBar.setPanelText(0, I18nModule.getString("status_panel_0") + " " + 
					TimeConverter.formatStatus(pos));
			// Remaining time is length minus position; with length 600000 and position 150000 the
			// panels show 150000, 450000 and 600000, formatted by TimeConverter.
			statusBar.setPanelText(1, I18nModule.getString("status_panel_1") + " " + 
					TimeConverter.formatStatus(len - pos));
			statusBar.setPanelText(2, I18nModule.getString("status_panel_2") + " " + 
					TimeConverter.formatStatus(len));
			// At progress 100, endsync is called on the player.
			if (player.getProgress() == 100)
				player.endsync();
		}
		catch (PlayerException e)
		{
			log.severe(e.toString());
			// A player failure resets the panels to bare labels and disables the phrase menu.
			clearStatusPanels();
			ribbon.setEnabled("navi_phrase_menu", false);
		}
	}
	
	/**
	 * Schedules the timer task on the UI thread; SWT's timerExec with a negative delay cancels a
	 * pending run instead, and onClose uses that.
	 */
	private void stepTimer(int millis)
	{
		Shell shell = getShell();
		if (shell != null && !shell.isDisposed())
			shell.getDisplay().timerExec(millis, timer);
	}
	
	private void toolsKeyboardMenuClicked()
	{
		KeyboardDialog keyboardDialog = new KeyboardDialog(getShell());
		keyboardDialog.setShortcuts(ribbon.getUserShortcuts());
		if (keyboardDialog.open() == Dialog.OK)
		{
			// The new shortcuts are applied to the ribbon before they are saved, so a failed save
			// still leaves them active for this session.
			ribbon.setUserShortcuts(keyboardDialog.getShortcuts());
			try {
				database.saveShortcuts(ribbon.getUserShortcuts());
			}
			catch (DBRuntimeException e) {
				log.severe(e.toString());
				MessageDialog.openError(e.getMessage());
			}
		}
	}
	
	/**
	 * Marks a restart and clears the mediathek flag, so after close() restarts the program, open()
	 * shows the setup dialog again.
	 */
	private void toolsLibraryMenuClicked()
	{
		// reset library selection and restart the program
		if (MessageDialog.openConfirm(String.format(
				I18nModule.getString("confirm_library_app_restart"),
				"Melderel")) == SWT.YES)
		{
			catalog.setMarkForRestart(true);
			catalog.setMediathek(false);
			catalog.refresh();
			fileExitMenuClicked();
		}
	}
	
	private void toolsMediaFolderMenuClicked()
	{
		try
		{ FileHelper.showFolder(catalog.getMediaFolder().toString()); }
		catch (IOException e) {
			log.severe(e.toString());
		}
	}
		
	/**
	 * OptionDialog edits config in place, so the old values read before it are compared afterwards
	 * to detect changes.
	 */
	private void toolsPrefsMenuClicked()
	{
		int guiLangOld = config.getGeneral().getGuiLanguage();
		int outputDeviceOld = config.getPlayer().getOutputDevice();
		int serviceNoOld = config.getSync().getServiceNo();

		OptionDialog optionDialog = new OptionDialog(getShell(), config, player.availableDevices(), 
				serviceManager.getCloudServices());
		if (optionDialog.open() == Dialog.OK)
		{
			statistic.setImproveProgram(config.getAdvanced().getImproveProgram());
			
			if (guiLangOld != config.getGeneral().getGuiLanguage())
			{
				I18nModule.loadBundle(config.getGeneral().getGuiLanguage());
				changeLocale();
			}
			
			// A new output device needs a restart because the player gets its device only in
			// createContents; if the user declines, setSettings is not called for this change.
			if (outputDeviceOld != config.getPlayer().getOutputDevice())
			{
				// restart application to apply to new device
				if (MessageDialog.openConfirm(String.format(
						I18nModule.getString("confirm_device_app_restart"),
						"Melderel")) == SWT.YES)
				{
					catalog.setMarkForRestart(true);
					fileExitMenuClicked();
					return;
				}
			}
			else
				player.setSettings(config.getPlayer(), true);
			
			// A newly selected service is pulled at once and the open book is added to it; if it
			// is not connected the user is offered the connection dialog.
			if (serviceNoOld != config.getSync().getServiceNo())
			{
				serviceManager.selectCloud(config.getSync().getServiceNo());
				if (serviceManager.getCloud().isConnected())
				{					
					statistic.increment("CLOUD_SYNC");
					
					try 
					{
						serviceManager.getCloud().pull();
						if (book.isMediumAvailable())
							serviceManager.getCloud().add(book.getMedium());
					} 
					catch (CloudException e) {
						log.severe(e.toString());
						MessageDialog.openError(e.getMessage());
					} 
				}
				else
					if (MessageDialog.openConfirm(String.format(
							I18nModule.getString("confirm_cloud_connect"),
							serviceManager.getCloud().getText())) == SWT.YES)
						connectionExternalMenuClicked();
			}
		}
	}
	
	private void toolsSleepModeMenuClicked()
	{
		statistic.increment("SLEEP_MODE");
		
		SleepDialog sleepDialog = new SleepDialog(getShell());
		if (sleepDialog.open() == Dialog.OK) 
			timer.startSleep(sleepDialog.getAnyTime());
	}

	/**
	 * 0 ends sleep mode and any other value sets the end that many minutes from now.
	 */
	private void toolsSleepModeMenuClicked(int minutes)
	{
		statistic.increment("SLEEP_MODE");
		
		if (minutes == 0)
			timer.cancelSleep();
		else
			timer.startSleep(minutes);
	}
		
	private void trayOpenMenuClicked()
	{
		getShell().setVisible(true);
	}
	
	/**
	 * Synchronized with showTimeInfo; the chapter index is always saved, while a player failure
	 * skips position, speed and volume.
	 */
	private synchronized void updateLastChanges()
	{
		// save current chapter, time and speed
		JwaBookmark lastpos = book.getMedium().getLastPosition();
		lastpos.setChapterNumber(book.getSelectedChapter().getIndex());
		try
		{
			lastpos.setPositionInAudio(player.getPosition());
			config.getPlayer().setLastSpeed(player.getSpeed());
			config.getPlayer().setLastVolume(player.getVolume());
		}
		catch (PlayerException e) {
			log.severe(e.toString());
		}
		try {
			// A database failure is only logged, since this also runs from the timer every minute.
			database.updateLastPosition(book.getMedium().getID(), lastpos);
		}
		catch (DBRuntimeException e) {
			log.severe(e.toString());
		}
	}

	private void viewHistoryMenuClicked()
	{
		sideBar.changePane(adminPane);
		historyViewer.getTable().setFocus();
	}
	
	private void viewLevelMenuClicked()
	{
		sideBar.changePane(readPane);
		chapterViewer.getTree().setFocus();
	}
	
	private void viewLibraryMenuClicked()
	{
		sideBar.changePane(adminPane);
		libraryViewer.getTree().setFocus();
	}
	
	/**
	 * The menu's check state is stored in config and pack() removes or restores the status bar's
	 * space.
	 */
	private void viewStatusBarMenuClicked()
	{
		statistic.increment("CUSTOMIZE_UI");
		boolean isSelected = ribbon.getSelection("view_statusbar_menu");
		config.getRedesign().setShowStatusBar(isSelected);
		statusBar.setVisible(isSelected);
		getShell().pack();
	}

	private void viewTextMenuClicked()
	{
		sideBar.changePane(readPane);
		browserViewer.getBrowser().setFocus();
	}
	
	private void viewTitleBarMenuClicked()
	{
		statistic.increment("CUSTOMIZE_UI");
		boolean isSelected = ribbon.getSelection("view_titlebar_menu");
		config.getRedesign().setShowInTitleBar(isSelected);
		changeFormText();
	}
	
	private void viewToolBarMenuClicked()
	{
		statistic.increment("CUSTOMIZE_UI");
		boolean isSelected = ribbon.getSelection("view_toolbar_menu");
		config.getRedesign().setShowToolBar(isSelected);
		ribbon.setVisible(isSelected);
		getShell().pack();
	}
	
	/**
	 * Text view 1 is stored even for a book without pages; a book with pages is switched and its
	 * chapter reloaded, which also closes and reopens the player.
	 */
	private void viewWebCompleteMenuClicked()
	{
		statistic.increment("TEXT_VIEW");
		config.getRedesign().setTextView(1);
		if (book.hasPages())
		{
			book.setTextView(1);
			chapterTreeAfterSelected();
			browserViewer.getBrowser().setFocus();
		}
	}
	
	private void viewWebPageMenuClicked()
	{
		statistic.increment("TEXT_VIEW");
		config.getRedesign().setTextView(0);
		if (book.hasPages())
		{
			book.setTextView(0);
			chapterTreeAfterSelected();
			browserViewer.getBrowser().setFocus();
		}
	}
	
	// this class intercepts http requests from the ui browser embedded
	// in Melderel and takes these requests to a real external page in
	// your default browser or interacts with the current media player 
	// attendly
	private class LinkInterceptListener extends LocationAdapter
	{
		/**
		 * http and https links open in the external browser, .smil links in a DAISY book switch
		 * chapter, and any other location loads in the embedded browser.
		 */
		public void changing(LocationEvent e)
		{
 			if (e.location.toLowerCase().startsWith("http://") || e.location.toLowerCase().startsWith("https://"))
 			{
 				// cancel event for preventing loading page in ui browser 
 				e.doit = false;
  				gotoExternalPage(e.location);
 			}
 			else if (book.getMedium().getType().isDaisy() && 
 					e.location.toLowerCase().indexOf(".smil") != -1)
 			{
 				// cancel event and switch to the linked chapter instead
 				e.doit = false;
 				changeChapterByClick(e.location);
 			}
		}
		
		/**
		 * The "about:" prefix is removed before parsing; the first chapter whose resource name
		 * appears in the URI path, ignoring case, is opened, so "book/ch03.smil#p2" matches
		 * resource "ch03.smil".
		 */
		private void changeChapterByClick(String location)
		{
			// correct location for get right uri from string
			if (location.startsWith("about:"))
				location = location.substring("about:".length());
			
			try
			{ 
				// change to selected chapter
				URI uri = new URI(location);
				for (Chapter chapter : book.getChapters())
					if (uri.getPath().toLowerCase().indexOf(
							chapter.getResource().getName().toLowerCase()) != -1)
					{
						book.gotoChapter(chapter.getIndex());
						break;
					}
			}
			catch (URISyntaxException e) {
				log.severe(e.toString());
				MessageDialog.openError(I18nModule.getString("webview_change_chapter_error"));
			}
		}
		
		private void gotoExternalPage(String location)
		{
			try
			{ OSUtils.openUrl(location); }
			catch (IOException e) {
				log.severe(e.toString());
				MessageDialog.openError(I18nModule.getString("webview_external_page_error"));
			}
		}
	}

	// wire library notifications to chapter navigation tree, search menu,
	// bookmark menu, browser viewer and player GUI
	private class MediaContainerListener implements GetContentListener
	{
		/**
		 * setSelection fires ViewerSelectionListener, which runs chapterTreeAfterSelected; the
		 * true flag also scrolls the item into view.
		 */
		public void chapterChanged(Chapter chapter)
		{
			// select section in chapter navigation tree explicitly
			book.setSelectedChapter(chapter);
			TreePath treePath = getTreePathFor(chapter);
			chapterViewer.setSelection(new TreeSelection(treePath), true);
		}
		
		public void chapterChanged(Chapter chapter, int pageCount, int pageNum)
		{
			chapterChanged(chapter);
			// Pages are 0-based in the book and 1-based in the ribbon.
			ribbon.togglePageMenuStates(pageNum + 1);
		}

		/**
		 * The page scroller's maximum is the page count; page menus are set only when the book has
		 * pages.
		 */
		public void pageInit(int pageCount, int pageNum)
		{
			// set content browser to maximum pages
			ribbon.setScrollMaximum(pageCount);
			if (pageCount > 0)
				ribbon.togglePageMenuStates(pageNum + 1);
		}

		public void pageTextChanged(String text, int pageCount, int pageNum)
		{
	    	browserViewer.setInput(text);
	    	ribbon.togglePageMenuStates(pageNum + 1);
		}

		public void phraseNumberChanged(int phraseCount, int phraseNum)
		{
			ribbon.togglePhraseMenuStates(phraseCount, phraseNum);
		}
		
		/**
		 * Seeks to the audio position of the selected phrase, pausing around the move.
		 */
		public void phraseNumberChanged(long audioPosition)
		{
			try
			{
				player.pause();
				player.setPosition(audioPosition);
				player.resume();
			}
			catch (PlayerException e) {
				log.severe(e.toString());
				MessageDialog.openError(e.getMessage());
			}
		}

		/**
		 * Runs once the new book's content is ready: book controls on, search and bookmark menus
		 * refreshed, title set and the tree rebuilt.
		 */
		public void rebuildChapterTree()
		{
			ribbon.toggleBookControls(true);
			searchMenuChanged();
			bookmarkMenuChanged();
			changeFormText();
			chapterViewer.setInput(book);
			// Tree state 0 collapses and 1 expands; other values keep the viewer's default.
			if (config.getRedesign().getTreeState() == 0)
				chapterViewer.collapseAll();
			else if (config.getRedesign().getTreeState() == 1)
				chapterViewer.expandAll();
			// Going to the saved last position selects a chapter and thereby opens the player, so
			// the speed and volume resets below find it open.
			gotoBookmark(book.getMedium().getLastPosition());
			if (player.isOpen())
			{
				if (!config.getPlayer().getRetainSpeed())
					audioSpeedResetMenuClicked();
				if (!config.getPlayer().getRetainVolume())
					audioVolumeResetMenuClicked();
			}
		}
		
		/**
		 * Walks back from the chapter, adding each earlier chapter whose level is below the last
		 * one added; levels [1,2,3,2,3] and index 4 give the path of indexes 0, 3, 4.
		 */
		private TreePath getTreePathFor(Chapter chapter)
		{
			// collect hierarchical order of clicked upnts and store chapters in
			// TreePath with ascending tree level, e.g. [0] Part 1, [1] Chapter 1,
			// [2] Heading 1, [3] Sub Heading 1.1
			ChapterList list = new ChapterList();
			list.add(chapter);
			Chapter pointerChapter = chapter;
			for (int i = (chapter.getIndex() - 1); i >= 0; i--)
			{
				// Uses chapter indexes as positions in book.getChapters(), so an index must match
				// the chapter's place in that list.
				Chapter currentChapter = book.getChapters().get(i);
				if (currentChapter.getLevel() < pointerChapter.getLevel())
				{
					list.add(0, currentChapter);
					pointerChapter = currentChapter;
				}
			}
			return new TreePath(list.toArray());
		}

	}

	// update GUI controls related to audio functions
	private class MediaPlayerListener extends PlayerAdapter
	{
		public void onClose(PlayerEvent e)
		{
			// Cancels the pending timer run, so the timer only runs while audio is open.
			stepTimer(-1);
			ribbon.toggleAudioControls(false);
			clearStatusPanels();
		}
		
		public void onEndFile(PlayerEvent e)
		{
			// Advances only when the next-chapter menu is enabled, which chapterTreeAfterSelected
			// disables on the last chapter.
			if (config.getPlayer().getAutoStartChapter() && 
					ribbon.getEnabled("navi_nextchapter_menu"))
				naviNextChapterMenuClicked();
		}

		public void onNewPosition(PlayerEvent e)
		{
			showTimeInfo();
		}

		public void onNewSpeed(PlayerEvent e)
		{
			// The scale's bounds decide which speed items are enabled; reset is enabled only when
			// the scale can reset.
			HScale scale = e.getScale();
			ribbon.setEnabled("audio_faster_menu", !scale.isMaximum());
			ribbon.setEnabled("audio_slower_menu", !scale.isMinimum());
			ribbon.setEnabled("audio_speedreset_menu", scale.canReset());
		}
		
		public void onNewVolume(PlayerEvent e)
		{
			HScale scale = e.getScale();
			ribbon.setEnabled("audio_louder_menu", !scale.isMaximum());
			ribbon.setEnabled("audio_quieter_menu", !scale.isMinimum());
			ribbon.setEnabled("audio_volumereset_menu", scale.canReset());
			// The mute check mark shows whether the volume is at its minimum.
			ribbon.setSelection("audio_mute_menu", scale.isMinimum());
		}

		public void onOpen(PlayerEvent e)
		{
			// Stop stays disabled until onPlay or onResume; the one-second timer starts here.
			ribbon.toggleAudioControls(true);
			ribbon.setEnabled("audio_stop_menu", false);
			ribbon.setEnabled("stop_tool_button", false);
			stepTimer(1000);
		}

		public void onPlay(PlayerEvent e)
		{
			ribbon.setEnabled("audio_stop_menu", true);
			ribbon.setEnabled("stop_tool_button", true);
		}
		
		public void onResume(PlayerEvent e)
		{
			ribbon.setEnabled("audio_stop_menu", true);
			ribbon.setEnabled("stop_tool_button", true);
		}
		
		public void onStop(PlayerEvent e)
		{
			ribbon.setEnabled("audio_stop_menu", false);
			ribbon.setEnabled("stop_tool_button", false);
		}
		
	}
	
	// wire GUI controls to application functions
	private class RibbonListener implements IActionListener
	{
		
		/**
		 * Compares the key with each known key in turn; unknown keys are ignored.
		 */
		public void actionPerformed(ActionEvent e)
		{
			String key = e.getKey();
			
			if (key.equals("file_importone_menu"))
				fileImportMenuClicked(Importer.ONE);
			else if (key.equals("file_importmore_menu"))
				fileImportMenuClicked(Importer.MORE);
			else if (key.equals("file_importarchive_menu"))
				fileImportMenuClicked(Importer.EXTRACT);
			else if (key.equals("file_importradio_menu"))
				fileImportRadioMenuClicked();
			else if (key.matches("file_importcloud_menu\\.[0-9]+"))
			{
				// The service index is the number after the dot, so "file_importcloud_menu.2"
				// imports from service 2; a number too large for int fails to parse and the action
				// is ignored.
				String num = key.substring(key.indexOf(".") + 1);
				try {
					fileImportMenuClicked(Importer.CLOUD, Integer.parseInt(num));
				} catch (NumberFormatException ex) {}
			}
			else if (key.matches("file_export_menu\\.[0-9]+"))
			{
				String num = key.substring(key.indexOf(".") + 1);
				try {
					fileExportMenuClicked(Exporter.CLOUD, Integer.parseInt(num));
				} catch (NumberFormatException ex) {}
			}
			else if (key.equals("file_bookinfo_menu"))
				fileBookInfoMenuClicked();
			else if (key.equals("file_chapterinfo_menu"))
				fileChapterInfoMenuClicked();
			else if (key.equals("file_note_menu"))
				fileNoteMenuClicked();
			else if (key.equals("file_exit_menu"))
				fileExitMenuClicked();
			
			else if (key.equals("edit_new_menu"))
				editNewMenuClicked(false);
			else if (key.equals("edit_new_toplevel_menu"))
				editNewMenuClicked(true);
			else if (key.equals("edit_rename_menu"))
				editRenameMenuClicked();
			else if (key.equals("edit_move_menu"))
				editMoveMenuClicked();
			else if (key.equals("edit_delete_menu"))
				editDeleteMenuClicked();
			else if (key.equals("edit_cleanup_menu"))
				editCleanupMenuClicked();
			
			else if (key.equals("view_webpage_menu"))
				viewWebPageMenuClicked();
			else if (key.equals("view_webcomplete_menu"))
				viewWebCompleteMenuClicked();
			else if (key.equals("view_toolbar_menu"))
				viewToolBarMenuClicked();
			else if (key.equals("view_statusbar_menu"))
				viewStatusBarMenuClicked();
			else if (key.equals("view_titlebar_menu"))
				viewTitleBarMenuClicked();
			else if (key.equals("view_level_menu"))
				viewLevelMenuClicked();
			else if (key.equals("view_text_menu"))
				viewTextMenuClicked();
			else if (key.equals("view_library_menu"))
				viewLibraryMenuClicked();
			else if (key.equals("view_history_menu"))
				viewHistoryMenuClicked();
			
			else if (key.equals("navi_nextchapter_menu"))
				naviNextChapterMenuClicked();
			else if (key.equals("navi_prevchapter_menu"))
				naviPrevChapterMenuClicked();
			else if (key.equals("navi_firstchapter_menu"))
				naviFirstChapterMenuClicked();
			else if (key.equals("navi_lastchapter_menu"))
				naviLastChapterMenuClicked();
			else if (key.equals("navi_gotochapter_menu"))
				naviGotoChapterMenuClicked();
			
			else if (key.equals("navi_nextphrase_menu"))
				naviNextPhraseMenuClicked();
			else if (key.equals("navi_prevphrase_menu"))
				naviPrevPhraseMenuClicked();
			else if (key.equals("navi_firstphrase_menu"))
				naviFirstPhraseMenuClicked();
			else if (key.equals("navi_lastphrase_menu"))
				naviLastPhraseMenuClicked();
			else if (key.equals("navi_gotophrase_menu"))
				naviGotoPhraseMenuClicked();
			
			else if (key.equals("navi_nextpage_menu"))
				naviNextPageMenuClicked();
			else if (key.equals("navi_prevpage_menu"))
				naviPrevPageMenuClicked();
			else if (key.equals("navi_firstpage_menu"))
				naviFirstPageMenuClicked();
			else if (key.equals("navi_lastpage_menu"))
				naviLastPageMenuClicked();
			else if (key.equals("navi_gotopage_menu"))
				naviGotoPageMenuClicked();
			
			else if (key.equals("audio_playpause_menu"))
				audioPlayPauseMenuClicked();
			else if (key.equals("audio_stop_menu"))
				audioStopMenuClicked();
			else if (key.equals("audio_louder_menu"))
				audioLouderMenuClicked();
			else if (key.equals("audio_quieter_menu"))
				audioQuieterMenuClicked();
			else if (key.equals("audio_volumereset_menu"))
				audioVolumeResetMenuClicked();
			else if (key.equals("audio_mute_menu"))
				audioMuteMenuClicked();
			else if (key.equals("audio_forward_menu"))
				audioForwardMenuClicked();
			else if (key.equals("audio_backward_menu"))
				audioBackwardMenuClicked();
			else if (key.equals("audio_skipreset_menu"))
				audioSkipResetMenuClicked();
			else if (key.equals("audio_faster_menu"))
				audioFasterMenuClicked();
			else if (key.equals("audio_slower_menu"))
				audioSlowerMenuClicked();
			else if (key.equals("audio_speedreset_menu"))
				audioSpeedResetMenuClicked();

			else if (key.equals("search_heading_menu"))
				searchHeadingMenuClicked();
			else if (key.equals("search_content_menu"))
				searchContentMenuClicked();
			else if (key.equals("search_next_menu"))
				searchNextMenuClicked();
			else if (key.equals("search_prev_menu"))
				searchPrevMenuClicked();
			else if (key.equals("search_list_menu"))
				searchListMenuClicked();
			
			else if (key.equals("bookmark_save_menu"))
				bookmarkSaveMenuClicked();
			else if (key.equals("bookmark_delete_menu"))
				bookmarkDeleteMenuClicked();
			else if (key.equals("bookmark_next_menu"))
				bookmarkNextMenuClicked();
			else if (key.equals("bookmark_prev_menu"))
				bookmarkPrevMenuClicked();
			else if (key.equals("bookmark_list_menu"))
				bookmarkListMenuClicked();
			
			else if (key.equals("connection_external_menu"))
				connectionExternalMenuClicked();
			else if (key.equals("connection_network_menu"))
				connectionNetworkMenuClicked();
			
			else if (key.equals("tools_sleepmode_off_menu"))
				toolsSleepModeMenuClicked(0);
			else if (key.equals("tools_sleepmode_30_menu"))
				toolsSleepModeMenuClicked(30);
			else if (key.equals("tools_sleepmode_60_menu"))
				toolsSleepModeMenuClicked(60);
			else if (key.equals("tools_sleepmode_90_menu"))
				toolsSleepModeMenuClicked(90);
			else if (key.equals("tools_sleepmode_120_menu"))
				toolsSleepModeMenuClicked(120);
			else if (key.equals("tools_sleepmode_other_menu"))
				toolsSleepModeMenuClicked();
			else if (key.equals("tools_library_menu"))
				toolsLibraryMenuClicked();
			else if (key.equals("tools_mediafolder_menu"))
				toolsMediaFolderMenuClicked();
			else if (key.equals("tools_keyboard_menu"))
				toolsKeyboardMenuClicked();
			else if (key.equals("tools_prefs_menu"))
				toolsPrefsMenuClicked();
			
			else if (key.equals("help_tutorial_menu"))
				helpTutorialMenuClicked();
			else if (key.equals("help_about_menu"))
				helpAboutMenuClicked();
			else if (key.equals("help_update_menu"))
				helpUpdateMenuClicked(false);
			else if (key.equals("help_feedback_menu"))
				helpFeedbackMenuClicked();
			
			else if (key.equals("popup_collapse_menu"))
				popupCollapseMenuClicked();
			else if (key.equals("popup_expand_menu"))
				popupExpandMenuClicked();
			else if (key.equals("popup_library_open_menu"))
				fileOpenMenuClicked();
			else if (key.equals("popup_history_open_menu"))
				fileOpenMenuClicked();
			
			else if (key.equals("tray_open_menu"))
				trayOpenMenuClicked();
			
			// toolbar buttons are counted separately before running the menu action
			else if (key.equals("search_tool_button"))
			{
				statistic.increment("TOOLBAR_INTERACTION");
				searchListMenuClicked();
			}
			else if (key.equals("bookmark_tool_button"))
			{
				statistic.increment("TOOLBAR_INTERACTION");
				bookmarkListMenuClicked();
			}
			else if (key.equals("playpause_tool_button"))
			{
				statistic.increment("TOOLBAR_INTERACTION");
				audioPlayPauseMenuClicked();
			}
			else if (key.equals("stop_tool_button"))
			{
				statistic.increment("TOOLBAR_INTERACTION");
				audioStopMenuClicked();
			}
			else if (key.equals("mute_tool_button"))
			{
				statistic.increment("TOOLBAR_INTERACTION");
				audioMuteMenuClicked();
			}
			else if (key.equals("import_tool_button"))
			{
				statistic.increment("TOOLBAR_INTERACTION");
				fileImportMenuClicked(Importer.ONE);
			}
			else if (key.equals("archive_tool_button"))
			{
				statistic.increment("TOOLBAR_INTERACTION");
				fileImportMenuClicked(Importer.EXTRACT);
			}
		}

		public void spinnerChanged(ActionEvent e)
		{
			// The page from the scroller goes straight to book.gotoPage.
			statistic.increment("PAGE_SCROLL");
			book.gotoPage(e.getPage());
		}
		
	}
	
	// refresh time info, save last position periodically and handle sleep mode
	private class TimerTask implements Runnable
	{
		/**
		 * Counts one-second ticks; at 60 the position is saved and the counter restarts.
		 */
		private int secondsCounter = 0;
		/**
		 * Null while sleep mode is off; otherwise the time when playback should stop.
		 */
		private Date sleepModeEnd;
		
		/**
		 * Reschedules itself at the end of each run; the pending run is cancelled through
		 * stepTimer(-1) when the player closes.
		 */
		public void run()
		{
			showTimeInfo();
			
			// store last position every minute
			secondsCounter++;
			if (secondsCounter == 60)
			{
				secondsCounter = 0;
				updateLastChanges();
			}
			
			// implement sleep mode timer
			if (isSleeping() && sleepModeEnd.before(new Date()))
			{
				// Sleep mode is cleared before stopping so the stop happens only once.
				cancelSleep();
				if (player.isOpen())
					audioStopMenuClicked();
			}
			stepTimer(1000);
		}
		
		public void cancelSleep()
		{
			sleepModeEnd = null;
			ribbon.setEnabled("tools_sleepmode_off_menu", false);
		}
		
		public boolean isSleeping()
		{
			if (sleepModeEnd != null)
				return true;
			return false;
		}
		
		public void startSleep(int minutes)
		{
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.MINUTE, minutes);
			// The end time is now plus the given minutes, so 30 stops playback half an hour from
			// now.
			startSleep(cal.getTime());
		}
		
		public void startSleep(Date time)
		{
			sleepModeEnd = time;
			// Enabling the off item lets the user cancel; cancelSleep disables it again.
			ribbon.setEnabled("tools_sleepmode_off_menu", true);
		}

	}

	private class ViewerKeyPressedListener extends KeyAdapter
	{
		/**
		 * Enter and Space are consumed: in the chapter tree they toggle playback, in the library
		 * and history they open the selected medium if the open menu is enabled.
		 */
		public void keyPressed(KeyEvent e)
		{
			// react on space and enter pressed
			if (e.keyCode == SWT.CR || e.keyCode == SWT.SPACE)
			{
				e.doit = false;
				if (e.getSource() == chapterViewer.getTree())
				{
					if (player.isOpen())
						audioPlayPauseMenuClicked();
				}
				else if (e.getSource() == libraryViewer.getTree())
				{
					if (ribbon.getEnabled("popup_library_open_menu"))
						fileOpenMenuClicked();
				}
				else if (e.getSource() == historyViewer.getTable())
				{
					// History key presses are counted even when nothing can be opened.
					statistic.increment("HISTORY_INTERACTION");
					if (ribbon.getEnabled("popup_history_open_menu"))
						fileOpenMenuClicked();
				}
			}
			
			// suppress arrow up/down combined with Command (Mac) or Alt (Windows)
			if (OSUtils.isMac())
			{
				// Command (macOS) or Alt (Windows) with the up or down arrow is consumed.
				if ((e.stateMask & SWT.COMMAND) == SWT.COMMAND && 
						(e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN))
					e.doit = false;
			}
			else if (OSUtils.isWindows())
			{
				if ((e.stateMask & SWT.ALT) == SWT.ALT && 
						(e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN))
					e.doit = false;
			}
		}
	}

	private class ViewerSelectionListener implements ISelectionChangedListener
	{
		public void selectionChanged(SelectionChangedEvent e)
		{
			IStructuredSelection selection = (IStructuredSelection)e.getSelection();
			// Ends early once the ribbon is disposed, since later code enables ribbon items.
			if (ribbon.isDisposed()) return;
			 
			// enable/disable toolbar buttons by different viewers
			if (e.getSource() == chapterViewer)
			{
				// An empty chapter selection is ignored; otherwise the chapter becomes the book's
				// selection and its text and audio are loaded.
				if (!selection.isEmpty())
				{
					Chapter chapter = (Chapter)selection.getFirstElement();
					book.setSelectedChapter(chapter);
					chapterTreeAfterSelected();
				}
			}
			else if (e.getSource() == libraryViewer)
			{
				// enable/disable menus by different selections inside libraryViewer
				if (selection.isEmpty())
				{
					ribbon.setEnabled("popup_library_open_menu", false);
					ribbon.toggleEditControls(false);
				}
				else
				{
					// Any selection enables the edit controls, but the open item only when a
					// medium is selected.
					boolean isMedium = (selection.getFirstElement() instanceof JwaMedium);
					ribbon.setEnabled("popup_library_open_menu",  isMedium);
					ribbon.toggleEditControls(true);
				}
			}
			else if (e.getSource() == historyViewer)
			{
				// enable/disable menus by different selections inside historyViewer
				if (selection.isEmpty())
					ribbon.setEnabled("popup_history_open_menu", false);
				else
					ribbon.setEnabled("popup_history_open_menu", true);
			}
		}
		
	}
	
}

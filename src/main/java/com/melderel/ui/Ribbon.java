/*
 * Builds the application's menu bar, tool bar and page spinner as one SWT composite, and lets
 * callers enable, check and relabel any entry by its string key. Every entry is created through
 * the inner wrapper class. The wrapper registers the entry in a shared map, adding .1, .2 and so
 * on to repeated keys. For entries in the main menu tree it also records a user-definable
 * shortcut. Menu and tool selections reach the registered action listeners as the entry's key, and
 * spinner changes reach them as a zero-based page. On Mac the menus go into the display's
 * application menu bar, and some help entries move into the system menu.
 */
package com.melderel.ui;

import com.melderel.connect.CloudService;
import com.melderel.connect.CloudServiceList;
import com.melderel.i18n.I18nModule;
import com.melderel.persist.JwaShortcut;
import com.melderel.persist.JwaShortcutList;
import com.melderel.persist.RedesignSettings;
import com.melderel.ui.event.ActionEvent;
import com.melderel.ui.event.IActionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import shared.util.OSUtils;

/**
 * Entries are addressed by their I18n key throughout: the key used at creation is the label
 * lookup, the map name used by setEnabled and setSelection (suffixed if repeated), and the action
 * name sent to listeners.
 */
public class Ribbon extends Composite
{
	// CONSTANTS
	private final String POPUP_MENU = "POPUP";
	/**
	 * These two tags are stored as data on context menus and on the Mac system menu. checkMenuType
	 * treats any root menu carrying data as outside the main tree, so items there get no user
	 * shortcut.
	 */
	private final String SYSTEM_MENU = "SYSTEM";
	
	// PRIVATE
	private List<IActionListener>		listeners;
	/**
	 * Maps a key to the wrapper for every entry, sub menu and tool button created. A key seen
	 * before is stored with a numeric suffix chosen by createMapKey.
	 */
	private Map<String, MultipurposeItem>	map;
	/**
	 * Gains one shortcut per main-tree menu item as items are built. getUserShortcuts returns this
	 * same list.
	 */
	private JwaShortcutList					userShortcuts;
	
	// CONTROLS
	private Group	pageScrollGroup;		// the page scroll group
	/**
	 * Spinner values are one-based (minimum 1), and its maximum is set only through
	 * setScrollMaximum.
	 */
	private Spinner	pageScrollSpinner;		// the pageScroll spinner
	
	public Ribbon(Composite parent)
	{
		super(parent, SWT.NONE);

		listeners = new ArrayList<IActionListener>();
		map = new HashMap<String, MultipurposeItem>();
		userShortcuts = new JwaShortcutList();
		// Must run after the collections exist, because building each entry writes into map and
		// userShortcuts.
		createContents();
	}
	
	public boolean getEnabled(String name)
	{
		MultipurposeItem item = map.get(name);
		// Unknown keys report false, and so do wrappers that hold only a container.
		return (item != null) ? item.getEnabled() : false;
	}
	
	public void setEnabled(String name, boolean enabled)
	{
		MultipurposeItem item = map.get(name);
		// Unknown keys are ignored, which lets the toggle methods name entries that exist only on
		// some platforms or only after a context menu was built.
		if(item != null) item.setEnabled(enabled);
	}
	
	public void setScrollMaximum(int value)
	{
		// A positive maximum enables the page controls. Zero or less disables them but leaves the
		// previous maximum in place.
		if ( value > 0 )
		{			
			setEnabled("navi_page_menu", true);
			pageScrollGroup.setEnabled(true);
			pageScrollSpinner.setEnabled(true);
			pageScrollSpinner.setMaximum(value);
			// Limits typing to the digit count of the maximum; for example, a maximum of 250
			// allows three characters.
			pageScrollSpinner.setTextLimit(Integer.toString(value).length());
		}
		else
		{
			setEnabled("navi_page_menu", false);
			pageScrollGroup.setEnabled(false);
			pageScrollSpinner.setEnabled(false);
		}
	}
			
	public boolean getSelection(String name)
	{
		MultipurposeItem item = map.get(name);
		return (item != null) ? item.getSelection() : false;
	}
	
	public void setSelection(String name, boolean selected)
	{
		MultipurposeItem item = map.get(name);
		if(item != null) item.setSelection(selected);
	}
	
	public JwaShortcutList getUserShortcuts()
	{
		return userShortcuts;
	}
	
	/**
	 * Applies a shortcut only when its ID matches an existing item's shortcut ID. Entries with
	 * unknown IDs are skipped, and the passed list itself is not kept.
	 */
	public void setUserShortcuts(JwaShortcutList value)
	{
		Iterator<MultipurposeItem> iterator = map.values().iterator();
		MultipurposeItem item;
		while(iterator.hasNext()){
			item = iterator.next();
			// Items without a shortcut are left alone: tool buttons, sub menus, and context or
			// system menu items.
			if(item.getShortcut() != null){
				JwaShortcut shortcut = value.findShortcutByID(item.getShortcut().getID());
				if(shortcut != null) item.setShortcut(shortcut);
			}
		}
	}
	
	@Override
	public void setVisible(boolean visible)
	{
		// Setting exclude lets a hidden ribbon give up its space in a GridLayout parent instead of
		// leaving a blank area.
		if(getLayoutData() instanceof GridData)
			((GridData)getLayoutData()).exclude = !visible;
		super.setVisible(visible);
	}
	
	public void addActionListener(IActionListener listener)
	{
		listeners.add(listener);
	}
	
	/**
	 * Adds one import entry and one export entry per cloud service, starting at index 1, so the
	 * service at index 0 gets none. Entry i is named "file_importcloud_menu." + i and
	 * "file_export_menu." + i, the names toggleCloudMenuStates uses. A second call would store its
	 * entries under further suffixes such as ".1.1".
	 */
	public void appendMenu(CloudServiceList cloudServices){
		MultipurposeItem fileImportMenu = map.get("file_importcloud_menu");
		MultipurposeItem fileExportMenu = map.get("file_export_menu");
		// Nothing is added when either sub menu is missing from the map.
		if((fileImportMenu != null) && (fileExportMenu != null)){
			for(int i = 1; i < cloudServices.size(); i++){
				CloudService service = cloudServices.get(i);
				
				MultipurposeItem fileImportCloudMenu = fileImportMenu.addMenuItem("file_importcloud_menu." + i);
				// The leading & marks the first character of the service text as the mnemonic.
				fileImportCloudMenu.setText("&" + service.getText() + "...");
				
				MultipurposeItem fileExportCloudMenu = fileExportMenu.addMenuItem("file_export_menu." + i);
				fileExportCloudMenu.setText("&" + service.getText() + "...");
			}
		}
	}
	
	/**
	 * Relabels every registered entry from the current I18n strings. For items with a shortcut,
	 * refresh also rebuilds the shortcut's menu path text.
	 */
	public void changeLocale()
	{
		pageScrollGroup.setText(I18nModule.getString("pagescroll_group_title"));
		
		Iterator<MultipurposeItem> iterator = map.values().iterator();
		while(iterator.hasNext()){
			iterator.next().refresh();
		}		
	}
	
	/**
	 * Tagged with POPUP_MENU before any items are added, so checkMenuType gives its items no user
	 * shortcut.
	 */
	public Menu createChapterContextMenu()
	{
		Menu menu = new Menu(getShell(), SWT.POP_UP);
		menu.setData(POPUP_MENU);

		MultipurposeItem popupMenu = new MultipurposeItem(menu);
		popupMenu.addMenuItem("popup_collapse_menu");
		popupMenu.addMenuItem("popup_expand_menu");
		return popupMenu.getMenu();
	}
	
	public Menu createHistoryContextMenu()
	{
		Menu menu = new Menu(getShell(), SWT.POP_UP);
		menu.setData(POPUP_MENU);

		MultipurposeItem popupMenu = new MultipurposeItem(menu);
		popupMenu.addMenuItem("popup_history_open_menu");
		return popupMenu.getMenu();
	}
	
	/**
	 * Reuses keys from the File and Edit menus. When this menu is built once after the menu bar,
	 * its entries land in the map under names such as "edit_new_menu.1". toggleEditControls
	 * depends on exactly those names.
	 */
	public Menu createLibraryContextMenu()
	{
		Menu menu = new Menu(getShell(), SWT.POP_UP);
		menu.setData(POPUP_MENU);

		MultipurposeItem popupMenu = new MultipurposeItem(menu);
		popupMenu.addMenuItem("popup_library_open_menu");

		MultipurposeItem importMenu = popupMenu.addSubMenu("file_import_menu");		
		importMenu.addMenuItem("file_importone_menu");
		importMenu.addMenuItem("file_importmore_menu");
		importMenu.addMenuItem("file_importarchive_menu");
		popupMenu.addSeparator();

		popupMenu.addMenuItem("edit_new_menu");
		popupMenu.addMenuItem("edit_new_toplevel_menu");
		popupMenu.addSeparator();

		popupMenu.addMenuItem("edit_rename_menu");
		popupMenu.addMenuItem("edit_move_menu");
		popupMenu.addMenuItem("edit_delete_menu");
		return popupMenu.getMenu();
	}
	
	/**
	 * On non-Mac builds, tools_prefs_menu and file_exit_menu already exist in the menu bar. The
	 * copies here are then stored with a .1 suffix, and setEnabled on the plain key reaches only
	 * the menu bar copy.
	 */
	public Menu createTrayContextMenu()
	{
		Menu menu = new Menu(getShell(), SWT.POP_UP);
		menu.setData(POPUP_MENU);

		MultipurposeItem popupMenu = new MultipurposeItem(menu);
		popupMenu.addMenuItem("tray_open_menu");
		popupMenu.addMenuItem("tools_prefs_menu");
		popupMenu.addMenuItem("file_exit_menu");
		return popupMenu.getMenu();
	}
	
	public void removeActionListener(IActionListener listener)
	{
		listeners.remove(listener);
	}
	
	/**
	 * Switches the phrase navigation menu, the whole audio menu and the three playback tool
	 * buttons together.
	 */
	public void toggleAudioControls(boolean state)
	{
		setEnabled("navi_phrase_menu", state);
		setEnabled("audio_menu", state);

		setEnabled("playpause_tool_button", state);
		setEnabled("stop_tool_button", state);
		setEnabled("mute_tool_button", state);
	}
	
	public void toggleBookControls(boolean state)
	{
		setEnabled("file_bookinfo_menu", state);
		setEnabled("file_chapterinfo_menu", state);
		setEnabled("file_note_menu", state);
		setEnabled("navi_menu", state);
		setEnabled("search_menu", state);
		setEnabled("bookmark_menu", state);
		setEnabled("popup_collapse_menu", state);
		setEnabled("popup_expand_menu", state);
	}
	
	public void toggleCloudMenuStates(CloudServiceList cloudServices)
	{		
		// Starts at 1 to match the entries appendMenu created, and sets each import/export pair
		// from its service's connection state.
		for(int i = 1; i < cloudServices.size(); i++){
			CloudService service = cloudServices.get(i);
			setEnabled("file_importcloud_menu." + i, service.isConnected());
			setEnabled("file_export_menu." + i, service.isConnected());
		}
	}
	
	public void toggleEditControls(boolean state)
	{
		setEnabled("edit_new_menu", state);
		// The .1 names are the library context menu copies of the Edit entries.
		setEnabled("edit_new_menu.1", state);
		setEnabled("edit_rename_menu", state);
		setEnabled("edit_rename_menu.1", state);
		setEnabled("edit_move_menu", state);
		setEnabled("edit_move_menu.1", state);
		setEnabled("edit_delete_menu", state);
		setEnabled("edit_delete_menu.1", state);
	}
	
	/**
	 * Compares page with the spinner's own range, so setScrollMaximum must have set the maximum
	 * first. With a maximum of 10 and page 1, next and last are enabled while previous and first
	 * are disabled.
	 */
	public void togglePageMenuStates(int page)
	{
		setEnabled("navi_nextpage_menu", page < pageScrollSpinner.getMaximum());
		setEnabled("navi_prevpage_menu", page > pageScrollSpinner.getMinimum());
		setEnabled("navi_firstpage_menu", page != pageScrollSpinner.getMinimum());
		setEnabled("navi_lastpage_menu", page != pageScrollSpinner.getMaximum());
		// Setting the selection from code does not raise widgetSelected in SWT, so listeners are
		// not notified back.
		pageScrollSpinner.setSelection(page);
	}
	
	/**
	 * phraseNum is zero-based. With three phrases and phraseNum 2, next and last are disabled
	 * while previous and first stay enabled. A single phrase disables the whole phrase menu.
	 */
	public void togglePhraseMenuStates(int phraseCount, int phraseNum)
	{
		setEnabled("navi_phrase_menu", phraseCount > 1);
		setEnabled("navi_nextphrase_menu", phraseNum < phraseCount - 1);
		setEnabled("navi_prevphrase_menu", phraseNum > 0);
		setEnabled("navi_firstphrase_menu", phraseNum != 0);
		setEnabled("navi_lastphrase_menu", phraseNum != phraseCount - 1);
	}
	
	public void toggleViewMenuStates(RedesignSettings redesignSettings)
	{
		// A text view of 0 checks the web page radio item; any other value checks the complete
		// item.
		if(redesignSettings.getTextView() == 0){
			setSelection("view_webpage_menu", true);
		}else{
			setSelection("view_webcomplete_menu", true);
		}
		
		setSelection("view_toolbar_menu", redesignSettings.getShowToolBar());
		setSelection("view_statusbar_menu", redesignSettings.getShowStatusBar());
		setSelection("view_titlebar_menu", redesignSettings.getShowInTitleBar());		
	}
	
	/**
	 * Adds the platform's command modifier to a key code. On Mac, 'I' becomes COMMAND|'I', DEL
	 * becomes plain BS and F1 stays plain. Elsewhere, 'I' becomes CTRL|'I', while DEL and F1 are
	 * returned unmodified. Modifiers already in keys are kept, so ALT|'I' becomes CTRL|ALT|'I'
	 * outside Mac.
	 */
	private int accelerator(int keys)
	{
		if(OSUtils.isMac()){
			// On Mac the delete key is mapped to backspace.
			if(keys == SWT.DEL){
				return SWT.BS;
			}else if(keys == SWT.F1){
				return SWT.F1;
			}else{
				return SWT.COMMAND | keys;
			}
		}else{
			// In Windows and Linux... no modifier for the delete and F1 keys.
			if((keys == SWT.DEL) || (keys == SWT.F1)) return keys;
		}
		return SWT.CTRL | keys;
	}
	
	/*
	 * Create this ribbon's contents.
	 */
	private void createContents()
	{
		// create and set up our layout
		RowLayout rowLayout = new RowLayout();
		// The tool bar and the page group are the only child controls. They sit in one row that
		// never wraps, spaced 10 pixels apart. The menu bar is built before any context menu,
		// which gives its entries the unsuffixed map keys.
		rowLayout.fill = true;
		rowLayout.spacing = 10;
		rowLayout.type = SWT.HORIZONTAL;
		rowLayout.wrap = false;
		setLayout(rowLayout);
		
		// create the menu bar
		createMenuBar();

		// create action bar
		createToolBar();

		// page scroll stuff
		pageScrollGroup = new Group(this, SWT.NONE);
		// The group starts disabled until setScrollMaximum receives a positive value.
		pageScrollGroup.setEnabled(false);
		pageScrollGroup.setLayout(new FillLayout());
		pageScrollGroup.setText(I18nModule.getString("pagescroll_group_title"));

		pageScrollSpinner = new Spinner(pageScrollGroup, SWT.BORDER);
		pageScrollSpinner.setIncrement(1);
		// A minimum of 1 makes the spinner one-based, and the listener below subtracts 1 before
		// notifying.
		pageScrollSpinner.setMinimum(1);
		pageScrollSpinner.setPageIncrement(10);
		pageScrollSpinner.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Listeners receive a zero-based page; for example, spinner value 1 arrives as 0.
				fireSpinnerChanged(pageScrollSpinner.getSelection() - 1);
			}
		});
	}
	
	private void createMenuBar()
	{
		MultipurposeItem menuBar = null;
		if(OSUtils.isMac()){
			// On Mac the display's application menu bar is used instead of a shell menu bar.
			menuBar = new MultipurposeItem(Display.getCurrent().getMenuBar());
		}else{
			menuBar = new MultipurposeItem(new Menu(getShell(), SWT.BAR));
			// Elsewhere a new BAR menu is created and installed on the shell.
			getShell().setMenuBar(menuBar.getMenu());
		}

		MultipurposeItem fileMenu;
		fileMenu = menuBar.addSubMenu("file_menu");
			MultipurposeItem fileImportMenu = fileMenu.addSubMenu("file_import_menu");
				// An accelerator given here becomes the item's key binding and also the predefined
				// data of its user shortcut.
				fileImportMenu.addMenuItem("file_importone_menu", accelerator('I'));
				fileImportMenu.addMenuItem("file_importmore_menu", accelerator(SWT.ALT | 'I'));
				fileImportMenu.addMenuItem("file_importarchive_menu", accelerator('E'));
				fileImportMenu.addMenuItem("file_importradio_menu");
				// This sub menu and the export sub menu below stay empty until appendMenu adds
				// cloud service entries.
				fileImportMenu.addSubMenu("file_importcloud_menu");
			
			fileMenu.addSubMenu("file_export_menu");
			fileMenu.addSeparator();
			fileMenu.addMenuItem("file_bookinfo_menu");
			fileMenu.addMenuItem("file_chapterinfo_menu");
			fileMenu.addSeparator();
			fileMenu.addMenuItem("file_note_menu");
			
			// Mac builds leave out the Exit entry and its separator.
			if(OSUtils.isMac() == false){
				fileMenu.addSeparator();
				fileMenu.addMenuItem("file_exit_menu");
			}

		MultipurposeItem editMenu;
		editMenu = menuBar.addSubMenu("edit_menu");
			editMenu.addMenuItem("edit_new_menu", accelerator('N'));
			editMenu.addMenuItem("edit_new_toplevel_menu");
			editMenu.addSeparator();
			editMenu.addMenuItem("edit_rename_menu");
			editMenu.addMenuItem("edit_move_menu");
			editMenu.addMenuItem("edit_delete_menu", accelerator(SWT.DEL));
			editMenu.addSeparator();
			editMenu.addMenuItem("edit_cleanup_menu");

		MultipurposeItem viewMenu = menuBar.addSubMenu("view_menu");
			MultipurposeItem viewWebMenu = viewMenu.addSubMenu("view_web_menu");
				// These radio items are checked by toggleViewMenuStates from the saved settings.
				viewWebMenu.addRadioMenuItem("view_webpage_menu");
				viewWebMenu.addRadioMenuItem("view_webcomplete_menu");
			viewMenu.addSeparator();
			viewMenu.addCheckMenuItem("view_toolbar_menu", accelerator(SWT.ALT | 'Y'));
			viewMenu.addCheckMenuItem("view_statusbar_menu", accelerator(SWT.ALT | 'S'));
			viewMenu.addCheckMenuItem("view_titlebar_menu", accelerator(SWT.ALT | 'L'));	
			viewMenu.addSeparator();
			viewMenu.addMenuItem("view_level_menu", accelerator('1'));
			viewMenu.addMenuItem("view_text_menu", accelerator('2'));
			viewMenu.addMenuItem("view_library_menu", accelerator('3'));
			viewMenu.addMenuItem("view_history_menu", accelerator('4'));

		MultipurposeItem naviMenu = menuBar.addSubMenu("navi_menu");
			MultipurposeItem naviChapterMenu = naviMenu.addSubMenu("navi_chapter_menu");
				naviChapterMenu.addMenuItem("navi_nextchapter_menu");
				naviChapterMenu.addMenuItem("navi_prevchapter_menu");
				naviChapterMenu.addSeparator();
				naviChapterMenu.addMenuItem("navi_firstchapter_menu");
				naviChapterMenu.addMenuItem("navi_lastchapter_menu");
				naviChapterMenu.addSeparator();
				naviChapterMenu.addMenuItem("navi_gotochapter_menu");
			MultipurposeItem naviPhraseMenu = naviMenu.addSubMenu("navi_phrase_menu");
				naviPhraseMenu.addMenuItem("navi_nextphrase_menu");
				naviPhraseMenu.addMenuItem("navi_prevphrase_menu");
				naviPhraseMenu.addSeparator();
				naviPhraseMenu.addMenuItem("navi_firstphrase_menu");
				naviPhraseMenu.addMenuItem("navi_lastphrase_menu");
				naviPhraseMenu.addSeparator();
				naviPhraseMenu.addMenuItem("navi_gotophrase_menu");
			MultipurposeItem naviPageMenu = naviMenu.addSubMenu("navi_page_menu");
				naviPageMenu.addMenuItem("navi_nextpage_menu");
				naviPageMenu.addMenuItem("navi_prevpage_menu");
				naviPageMenu.addSeparator();
				naviPageMenu.addMenuItem("navi_firstpage_menu");
				naviPageMenu.addMenuItem("navi_lastpage_menu");
				naviPageMenu.addSeparator();
				naviPageMenu.addMenuItem("navi_gotopage_menu");

		MultipurposeItem audioMenu = menuBar.addSubMenu("audio_menu");
			audioMenu.addMenuItem("audio_playpause_menu", accelerator('P'));
			audioMenu.addMenuItem("audio_stop_menu", accelerator('S'));
			audioMenu.addSeparator();
			MultipurposeItem audioSkipMenu = audioMenu.addSubMenu("audio_skip_menu");
				audioSkipMenu.addMenuItem("audio_forward_menu", accelerator(SWT.ARROW_RIGHT));
				audioSkipMenu.addMenuItem("audio_backward_menu", accelerator(SWT.ARROW_LEFT));
				audioSkipMenu.addMenuItem("audio_skipreset_menu");
			MultipurposeItem audioVolumeMenu = audioMenu.addSubMenu("audio_volume_menu");
				audioVolumeMenu.addMenuItem("audio_louder_menu", accelerator(SWT.ARROW_UP));
				audioVolumeMenu.addMenuItem("audio_quieter_menu", accelerator(SWT.ARROW_DOWN));
				audioVolumeMenu.addCheckMenuItem("audio_mute_menu", accelerator(SWT.SHIFT | SWT.ARROW_DOWN));
				audioVolumeMenu.addMenuItem("audio_volumereset_menu");
			MultipurposeItem audioSpeedMenu = audioMenu.addSubMenu("audio_speed_menu");
				audioSpeedMenu.addMenuItem("audio_faster_menu", accelerator(SWT.SHIFT | SWT.ARROW_RIGHT));
				audioSpeedMenu.addMenuItem("audio_slower_menu", accelerator(SWT.SHIFT | SWT.ARROW_LEFT));
				audioSpeedMenu.addMenuItem("audio_speedreset_menu");

		MultipurposeItem searchMenu = menuBar.addSubMenu("search_menu");
			searchMenu.addMenuItem("search_heading_menu");
			searchMenu.addMenuItem("search_content_menu");
			searchMenu.addSeparator();
			searchMenu.addMenuItem("search_next_menu");
			searchMenu.addMenuItem("search_prev_menu");
			searchMenu.addMenuItem("search_list_menu");
		
		MultipurposeItem bookmarkMenu = menuBar.addSubMenu("bookmark_menu");
			bookmarkMenu.addMenuItem("bookmark_save_menu");
			bookmarkMenu.addMenuItem("bookmark_delete_menu");
			bookmarkMenu.addSeparator();
			bookmarkMenu.addMenuItem("bookmark_next_menu");
			bookmarkMenu.addMenuItem("bookmark_prev_menu");
			bookmarkMenu.addMenuItem("bookmark_list_menu");
		
		MultipurposeItem connectionMenu = menuBar.addSubMenu("connection_menu");
			connectionMenu.addMenuItem("connection_external_menu");
			connectionMenu.addCheckMenuItem("connection_network_menu");
			
		MultipurposeItem toolsMenu = menuBar.addSubMenu("tools_menu");
			MultipurposeItem toolsSleepModeMenu = toolsMenu.addSubMenu("tools_sleepmode_menu");
				// The Off entry starts disabled.
				toolsSleepModeMenu.addMenuItem("tools_sleepmode_off_menu", false);
				toolsSleepModeMenu.addMenuItem("tools_sleepmode_30_menu");
				toolsSleepModeMenu.addMenuItem("tools_sleepmode_60_menu");
				toolsSleepModeMenu.addMenuItem("tools_sleepmode_90_menu");
				toolsSleepModeMenu.addMenuItem("tools_sleepmode_120_menu");
				toolsSleepModeMenu.addMenuItem("tools_sleepmode_other_menu");
			toolsMenu.addSeparator();
			toolsMenu.addMenuItem("tools_library_menu");
			toolsMenu.addMenuItem("tools_mediafolder_menu");
			toolsMenu.addSeparator();
			toolsMenu.addMenuItem("tools_keyboard_menu");
			
			// Preferences is left out on Mac, where the system menu's preferences item is used as
			// an anchor below.
			if(OSUtils.isMac() == false) toolsMenu.addMenuItem("tools_prefs_menu");

		if(OSUtils.isMac()){
			Menu menu = Display.getCurrent().getSystemMenu();
			// The system menu is tagged before inserting, so checkMenuType gives these help items
			// no user shortcut.
			menu.setData(SYSTEM_MENU);
			
			MultipurposeItem systemMenu = new MultipurposeItem(menu);
			// The three help entries are inserted right after the preferences item; with
			// preferences at index 2, they land at 3, 4 and 5. If no preferences item is found,
			// the index is -1 and they go to positions 0 to 2.
			int index = systemMenu.getIndexOfPreferences();
			systemMenu.insertMenuItem("help_tutorial_menu", index + 1);
			systemMenu.insertMenuItem("help_update_menu", index + 2);
			systemMenu.insertMenuItem("help_feedback_menu", index + 3);
		}else{		
			// Non-Mac builds get a Help menu with an About entry, and the tutorial is bound to F1
			// with no modifier.
			MultipurposeItem helpMenu = menuBar.addSubMenu("help_menu");
				helpMenu.addMenuItem("help_tutorial_menu", accelerator(SWT.F1));
				helpMenu.addMenuItem("help_about_menu");
				helpMenu.addMenuItem("help_update_menu");
				helpMenu.addMenuItem("help_feedback_menu");
		}
	}
	
	private void createToolBar()
	{
		// Tool buttons are flat push items, and the search and bookmark buttons start disabled.
		MultipurposeItem toolBar = new MultipurposeItem(new ToolBar(this, SWT.FLAT | SWT.HORIZONTAL));
		toolBar.addToolItem("search_tool_button", false);
		toolBar.addToolItem("bookmark_tool_button", false);

		toolBar.addSeparator();
		toolBar.addToolItem("playpause_tool_button");
		toolBar.addToolItem("stop_tool_button");
		toolBar.addToolItem("mute_tool_button");

		toolBar.addSeparator();
		toolBar.addToolItem("import_tool_button");
		toolBar.addToolItem("archive_tool_button");
	}
	
	/**
	 * The event carries the unsuffixed key, so a context menu copy and its menu bar original
	 * report the same action. Each listener gets its own ActionEvent.
	 */
	private void fireActionPerformed(String key)
	{
		Iterator<IActionListener> iterator = listeners.iterator();
		while(iterator.hasNext()){
			IActionListener listener = iterator.next();
			listener.actionPerformed(new ActionEvent(key));
		}
	}
	
	private void fireSpinnerChanged(int page)
	{
		Iterator<IActionListener> iterator = listeners.iterator();
		while(iterator.hasNext()){
			IActionListener listener = iterator.next();
			listener.spinnerChanged(new ActionEvent(page));
		}	
	}
	
	/**
	 * Wraps either a container (a menu or tool bar to add entries to) or a single entry. A sub
	 * menu wrapper is both: it keeps its cascade item and its drop-down menu. Methods that need a
	 * part the wrapper lacks return null or false, or do nothing. The id field holds the I18n key
	 * used for relabeling and is empty for container-only wrappers.
	 */
	private class MultipurposeItem
	{
		// PRIVATE
		private String		id = "";
		private Menu		menu = null;
		private MenuItem	menuItem = null;
		/**
		 * Set only for push, check and radio items in the main menu tree.
		 */
		private JwaShortcut	shortcut = null;
		private ToolBar	toolBar = null;
		private ToolItem	toolItem = null;
		
		public MultipurposeItem(Menu menu)
		{
			this.menu = menu;
		}
		
		public MultipurposeItem(ToolBar toolBar)
		{
			this.toolBar = toolBar;
		}
		
		public MultipurposeItem(String id, Menu menu, MenuItem menuItem)
		{
			this.id = id;
			this.menu = menu;
			this.menuItem = menuItem;
		}
		
		public MultipurposeItem(String id, MenuItem menuItem, JwaShortcut shortcut)
		{
			this.id = id;
			this.menuItem = menuItem;
			this.shortcut = shortcut;
		}
		
		public MultipurposeItem(String id, ToolItem toolItem)
		{
			this.id = id;
			this.toolItem = toolItem;
		}
		
		public MultipurposeItem addCheckMenuItem(String key)
		{
			return addMenuItem(SWT.CHECK, key, 0, true, -1);
		}
		
		public MultipurposeItem addCheckMenuItem(String key, int accel)
		{
			return addMenuItem(SWT.CHECK, key, accel, true, -1);
		}
		
		public MultipurposeItem addMenuItem(String key)
		{
			return addMenuItem(SWT.PUSH, key, 0, true, -1);
		}
		
		public MultipurposeItem addMenuItem(String key, boolean enabled)
		{
			return addMenuItem(SWT.PUSH, key, 0, enabled, -1);
		}
		
		public MultipurposeItem addMenuItem(String key, int accel)
		{
			return addMenuItem(SWT.PUSH, key, accel, true, -1);
		}
		
		/**
		 * An index of -1 appends; any other value inserts at that position. Returns null when this
		 * wrapper has no menu, as with the tool bar wrapper.
		 */
		public MultipurposeItem addMenuItem(int style, final String key, int accel, boolean enabled, int index)
		{
			if(menu != null){
				MenuItem menuItem;
				if(index == -1){
					menuItem = new MenuItem(menu, style);
				}else{
					menuItem = new MenuItem(menu, style, index);
				}
				// The accelerator is set before the text, so the label can show, after a tab, the
				// accelerator read back from the item.
				menuItem.setAccelerator(accel);
				menuItem.setEnabled(enabled);
				menuItem.setText(getLocalizedText(key, menuItem.getAccelerator()));
				menuItem.addSelectionListener(new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent e)
					{
						// radio items also fire when deselected, so only react to the selected one
						if(menuItem.getStyle() == SWT.RADIO){
							if(menuItem.getSelection()) fireActionPerformed(key);
						}else{
							fireActionPerformed(key);
						}
					}
				});

				// only items of the main menu tree get a user-definable shortcut
				JwaShortcut newShortcut = null;
				// The shortcut's ID is the key's hash code, which is what setUserShortcuts matches
				// on. Its current and predefined data both start as the built-in accelerator.
				if(checkMenuType(menu)){
					newShortcut = new JwaShortcut();
					newShortcut.setID(key.hashCode());
					newShortcut.setText(getMenuPath(menuItem));
					newShortcut.setData(menuItem.getAccelerator());
					newShortcut.setPredefinedData(menuItem.getAccelerator());
					userShortcuts.add(newShortcut);
				}

				MultipurposeItem newItem = new MultipurposeItem(key, menuItem, newShortcut);
				// Stored under a possibly suffixed key, while the wrapper keeps the plain key for
				// relabeling.
				map.put(createMapKey(key), newItem);
				return newItem;
			}
			return null;
		}
		
		public MultipurposeItem addRadioMenuItem(String key)
		{
			return addMenuItem(SWT.RADIO, key, 0, true, -1);
		}
		
		public void addSeparator()
		{
			if(menu != null){
				// A wrapper with neither a menu nor a tool bar ignores the call.
				new MenuItem(menu, SWT.SEPARATOR);
			}else if(toolBar != null){
				new ToolItem(toolBar, SWT.SEPARATOR);
			}
		}
		
		public MultipurposeItem addSubMenu(final String key)
		{
			if(menu != null){
				// The cascade item owns a new drop-down menu, and the returned wrapper holds both
				// so the sub menu can be toggled and filled.
				final MenuItem menuItem = new MenuItem(menu, SWT.CASCADE);
				menuItem.setText(getLocalizedText(key));
				Menu menu = new Menu(getShell(), SWT.DROP_DOWN);
				menuItem.setMenu(menu);

				MultipurposeItem newItem = new MultipurposeItem(key, menu, menuItem);
				map.put(createMapKey(key), newItem);
				return newItem;
			}
			return null;
		}
		
		public MultipurposeItem addToolItem(String key)
		{
			return addToolItem(key, true);
		}
		
		public MultipurposeItem addToolItem(final String key, boolean enabled)
		{
			if(toolBar != null){
				ToolItem toolItem = new ToolItem(toolBar, SWT.PUSH);
				toolItem.setEnabled(enabled);
				toolItem.setText(getLocalizedText(key));
				toolItem.addSelectionListener(new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent e)
					{
						fireActionPerformed(key);
					}
				});

				MultipurposeItem newItem = new MultipurposeItem(key, toolItem);
				map.put(createMapKey(key), newItem);
				return newItem;
			}
			return null;
		}
		
		public boolean getEnabled()
		{
			if(menuItem != null){
				return menuItem.getEnabled();
			}else if(toolItem != null){
				return toolItem.getEnabled();
			}
			return false;
		}
		
		public void setEnabled(boolean enabled)
		{
			if(menuItem != null){
				menuItem.setEnabled(enabled);
			}else if(toolItem != null){
				toolItem.setEnabled(enabled);
			}
		}
		
		public int getIndexOfPreferences()
		{
			for(int i = 0; i < menu.getItemCount(); i++){
				// Looks for SWT's preferences item ID and returns -1 when it is absent.
				if(menu.getItem(i).getID() == SWT.ID_PREFERENCES) return i;
			}
			return -1;
		}
		
		public Menu getMenu()
		{
			return menu;
		}
		
		public boolean getSelection()
		{
			if(menuItem != null){
				return menuItem.getSelection();
			}else if(toolItem != null){
				return toolItem.getSelection();
			}
			return false;
		}

		public void setSelection(boolean selected)
		{
			if(menuItem != null){
				menuItem.setSelection(selected);
			}else if(toolItem != null){
				toolItem.setSelection(selected);
			}
		}
		
		public JwaShortcut getShortcut()
		{
			return shortcut;
		}
		
		/**
		 * Applies only to menu items that were given a shortcut. The new data is copied into the
		 * existing shortcut object, and the label is rebuilt to show the new accelerator. Equal
		 * data leaves the item untouched.
		 */
		public void setShortcut(JwaShortcut value){
			if((menuItem != null) && (shortcut != null)){
				if(value.getData() != shortcut.getData()){
					shortcut.setData(value.getData());
					menuItem.setAccelerator(shortcut.getData());
					menuItem.setText(getLocalizedText(id, menuItem.getAccelerator()));
				}
			}
		}
		
		public void setText(String text)
		{
			if(menuItem != null){
				menuItem.setText(text);
			}else if(toolItem != null){
				toolItem.setText(text);
			}
		}
		
		public MultipurposeItem insertMenuItem(String key, int index)
		{
			return addMenuItem(SWT.PUSH, key, 0, true, index);
		}
		
		public void refresh()
		{
			if(menuItem != null){
				if(shortcut != null){
					// Items with a shortcut show its current data rather than the built-in
					// accelerator, and the shortcut's path text is rebuilt in the new language.
					menuItem.setText(getLocalizedText(id, shortcut.getData()));
					shortcut.setText(getMenuPath(menuItem));
				}else{
					menuItem.setText(getLocalizedText(id));
				}
			}else if(toolItem != null){
				toolItem.setText(getLocalizedText(id));
			}
		}
		
		/* PRIVATE */
		
		private boolean checkMenuType(Menu menu)
		{
			while(menu.getParentMenu() != null) menu = menu.getParentMenu();
			// Walks up to the root menu. A root without data counts as the main menu tree, because
			// context and system menus are tagged before use.
			if(menu.getData() == null){
				return true;
			}else{
				return false;
			}
		}
		
		private String createMapKey(String str)
		{
			// Tries the key, then key.1, key.2 and so on until one is unused; for example, a third
			// edit_new_menu would become edit_new_menu.2.
			String newStr = str;
			int count = 1;
			while(map.containsKey(newStr)) newStr = str + "." + count++;
			return newStr;
		}
		
		private String getLocalizedText(String key)
		{
			return getLocalizedText(key, 0);
		}
		
		private String getLocalizedText(String key, int accel)
		{
			String text = I18nModule.getString(key);
			// A nonzero accelerator is appended after a tab, which SWT shows as the shortcut text
			// of the entry. An accelerator of 0 gives the bare label.
			if(accel != 0) text += "\t" + JwaShortcut.shortcutToText(accel);
			return text;
		}
		
		/**
		 * Joins the labels from the top menu down with " - ": for example, the File label, then
		 * the Import label, then the item's own label. Each accelerator part is stripped, and
		 * every & mnemonic marker is removed.
		 */
		private String getMenuPath(MenuItem item)
		{
			String path = getTextOnly(item);
			while(item.getParent().getParentItem() != null){
				item = item.getParent().getParentItem();
				path = getTextOnly(item) + " - " + path;
			}
			return path.replaceAll("&", "");
		}
		
		private String getTextOnly(MenuItem item)
		{
			String text = item.getText();
			// Cuts the label at the tab that separates it from the accelerator text.
			int i = text.indexOf('\t');
			if(i == -1){
				return text;
			}else{
				return text.substring(0, i);
			}
		}
	}
}

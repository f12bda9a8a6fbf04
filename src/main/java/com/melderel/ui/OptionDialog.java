/*
 * Shows a six-tab modal settings window that copies values from a Config into SWT widgets and
 * writes them back when OK is pressed. createDialogArea builds every tab and fills its lists from
 * the language set, the audio device names and the cloud services. It then restores the last
 * selected tab and calls toggleControls with ALL_TABS to load the whole config into the widgets.
 * okPressed reads every widget into config before passing control to the superclass. The reset
 * button resets only the config section of the visible tab and reloads that tab's widgets. close
 * stores the selected tab index under the window title, so the next dialog opens on the same tab.
 */
package com.melderel.ui;

import com.melderel.connect.CloudService;
import com.melderel.connect.CloudServiceList;
import com.melderel.i18n.I18nModule;
import com.melderel.i18n.Language;
import com.melderel.persist.Config;
import com.melderel.persist.FormatType;
import com.melderel.persist.StoreType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

import shared.swt.MessageDialog;
import shared.swt.TabManager;
import shared.util.StringList;

/**
 * Holds no state of its own beyond widget references and the three objects passed to the
 * constructor; every value shown or saved goes through config.
 */
public class OptionDialog extends ModalDialog
{
	/**
	 * Holds the six pages; its selection index is matched against the tab constants by the reset
	 * button and saved by close.
	 */
	private TabFolder tabFolder;
	private TabItem generalPage;
	private Label startWindowLabel;
	private List startWindowList;
	private Button openLastBookCheck;
	private Button leaveBookTreeCheck;
	private Label guiLangLabel;
	private List guiLangList;
	private TabItem playerPage;
	private List outputDeviceList;
	private Button autoStartBookCheck;
	private Button autoStartChapterCheck;
	private Button confirmClosingCheck;
	private Label positionStepLabel;
	private Spinner positionStepSpinner;
	private Button retainVolumeCheck;
	private Button retainSpeedCheck;
	private TabItem displayPage;
	private Label searchFormatLabel;
	private List searchFormatList;
	private Label bookmarkFormatLabel;
	private List bookmarkFormatList;
	private TabItem importPage;
	private Button linkOnlyRadio;
	private Button makeCopyRadio;
	private Label startFolderLabel;
	private Text startFolderText;
	private Button browseButton;
	private Button dontAskForNameCheck;
	private TabItem syncPage;
	private Label syncLabel;
	private List cloudServiceList;
	private Button includeSettingsCheck;
	private Button includePositionCheck;
	private Button includeBookmarksCheck;
	private Button includeNotesCheck;
	private TabItem advancedPage;
	private Button minTrayIconCheck;
	private Button improveProgramCheck;
	private Button learnMoreButton;
	
	/**
	 * Used only while building the player tab: each name becomes a list item after the leading
	 * default-device entry, so a device's list index is one higher than its position here.
	 */
	private StringList audioDevices;
	/**
	 * Read only when building the sync tab; the list index later stored as the service number is a
	 * service's position in this list's iteration order.
	 */
	private CloudServiceList cloudServices;
	/**
	 * Shared settings object: read by toggleControls, written field by field in okPressed, and
	 * reset one section at a time by the reset button. The dialog works on this reference directly
	 * rather than on a copy of its own.
	 */
	private Config config;
	
	/**
	 * Passed to toggleControls to reload every tab. getSelectionIndex also returns -1 when no tab
	 * is selected, but buttonPressed has no case for that value, so nothing is reset then.
	 */
	private final int ALL_TABS = -1;
	/**
	 * These indices must follow the order in which createDialogArea creates the TabItems, because
	 * buttonPressed compares them with the folder's selection index.
	 */
	private final int GENERAL_TAB = 0;
	private final int PLAYER_TAB = 1;
	private final int DISPLAY_TAB = 2;
	private final int IMPORT_TAB = 3;
	private final int SYNC_TAB = 4;
	private final int ADVANCED_TAB = 5;
	
	public OptionDialog(Shell parentShell, Config config, StringList audioDevices, 
		CloudServiceList cloudServices)
	{
		// Button label keys handed to the superclass; the reset entry is the one that
		// buttonPressed intercepts by its id.
		super(parentShell, new String[]{"ok_button", "cancel_button", "reset_button"});
		this.config = config;
		this.audioDevices = audioDevices;
		this.cloudServices = cloudServices;
	}
	
	@Override
	protected void buttonPressed(int buttonId)
	{
		// 256 is the id of the reset button
		if (buttonId == 256) 
		{
			// Only the section for the tab in view is reset, and only after the user answers Yes.
			// The reset writes to config at once, and toggleControls then shows the new values on
			// that tab alone. Unsaved edits on the other tabs stay as they are.
			switch(tabFolder.getSelectionIndex()) 
			{
				case GENERAL_TAB:
					if (MessageDialog.openConfirm(I18nModule.getString("option_confirm_reset_general")) == SWT.YES)
					{
						config.getGeneral().reset();
						toggleControls(GENERAL_TAB);
					}
					break;
				case PLAYER_TAB:
					if (MessageDialog.openConfirm(I18nModule.getString("option_confirm_reset_player")) == SWT.YES)
					{
						config.getPlayer().reset();
						toggleControls(PLAYER_TAB);
					}
					break;
				case DISPLAY_TAB:
					if (MessageDialog.openConfirm(I18nModule.getString("option_confirm_reset_display")) == SWT.YES)
					{
						config.getDisplay().reset();
						toggleControls(DISPLAY_TAB);
					}
					break;
				case IMPORT_TAB:
					if (MessageDialog.openConfirm(I18nModule.getString("option_confirm_reset_import")) == SWT.YES)
					{
						config.getImport().reset();
						toggleControls(IMPORT_TAB);
					}
					break;
				case SYNC_TAB:
					if (MessageDialog.openConfirm(I18nModule.getString("option_confirm_reset_sync")) == SWT.YES)
					{
						config.getSync().reset();
						toggleControls(SYNC_TAB);
					}
					break;
				case ADVANCED_TAB:
					if (MessageDialog.openConfirm(I18nModule.getString("option_confirm_reset_advanced")) == SWT.YES)
					{
						config.getAdvanced().reset();
						toggleControls(ADVANCED_TAB);
					}
					break;
				default:
					break;
			}
		} 
		else 
		{
			// Ids other than the reset id are handled by the superclass unchanged.
			super.buttonPressed(buttonId);
		}
	}
	
	@Override
	public boolean close()
	{
		// Remembers the open tab under the window title set in configureShell. createDialogArea
		// reads the same key back, so changing the title text also changes which stored index is
		// found.
		TabManager.put(getShell().getText(), tabFolder.getSelectionIndex());
		return super.close();
	}
	
	@Override
	protected void configureShell(Shell newShell) 
	{
		super.configureShell(newShell);
		// The title also serves as the TabManager key used in close and createDialogArea.
		newShell.setText(I18nModule.getString("option_window_title"));
	}
	
	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite container = (Composite)super.createDialogArea(parent);
		
		tabFolder = new TabFolder(container, SWT.NONE);
		// A plain GridData lets the folder take its preferred size instead of stretching with the
		// dialog.
		tabFolder.setLayoutData(new GridData());
		
		
		// General Tab
		generalPage = new TabItem(tabFolder, SWT.NONE);
		generalPage.setText(I18nModule.getString("option_tab_general_title"));
		
		Composite generalComp = new Composite(tabFolder, SWT.NONE);	
		// Two columns: labels sit in the first and their lists in the second, while checkboxes
		// span both columns.
		generalComp.setLayout(new GridLayout(2, false));
		generalPage.setControl(generalComp);
	
		startWindowLabel = new Label(generalComp, SWT.NONE);
		startWindowLabel.setLayoutData(new GridData());
		startWindowLabel.setText(I18nModule.getString("option_startwindow_label"));
	
	
		startWindowList = new List(generalComp, SWT.V_SCROLL | SWT.BORDER | 
			SWT.SINGLE);
		GridData gridData = new GridData();
		// A height hint of one item height keeps the list one row tall; the vertical scroll bar
		// moves between entries.
		gridData.heightHint = startWindowList.getItemHeight();
		startWindowList.setLayoutData(gridData);
		// Item order is the stored start-window index: the first item is 0 and the fourth is 3,
		// matching what okPressed saves and toggleControls selects.
		startWindowList.add(I18nModule.getString("option_startwindow_list_1"));
		startWindowList.add(I18nModule.getString("option_startwindow_list_2"));
		startWindowList.add(I18nModule.getString("option_startwindow_list_3"));
		startWindowList.add(I18nModule.getString("option_startwindow_list_4"));
	
	
		openLastBookCheck = new Button(generalComp, SWT.CHECK);
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		openLastBookCheck.setLayoutData(gridData);
		openLastBookCheck.setText(I18nModule.getString("option_openlastbook_check"));
	
	
		leaveBookTreeCheck = new Button(generalComp, SWT.CHECK);
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		leaveBookTreeCheck.setLayoutData(gridData);
		leaveBookTreeCheck.setText(I18nModule.getString("option_leavebooktree_check"));
	
	
		guiLangLabel = new Label(generalComp, SWT.NONE);
		guiLangLabel.setLayoutData(new GridData());
		guiLangLabel.setText(I18nModule.getString("option_guilang_label"));
	
	
		guiLangList = new List(generalComp, SWT.V_SCROLL | SWT.BORDER | 
			SWT.SINGLE);
		gridData = new GridData();
		gridData.heightHint = guiLangList.getItemHeight();
		guiLangList.setLayoutData(gridData);
		// The list index saved as the GUI language is the position in getLanguages, so that order
		// must be the same every time the dialog opens.
		for (Language language : I18nModule.getLanguages())
		{
			guiLangList.add(I18nModule.getString(language.getKey()));
		}
		
	
		// Player Tab
		playerPage = new TabItem(tabFolder, SWT.NONE);
		playerPage.setText(I18nModule.getString("option_tab_player_title"));
		
		Composite playerComp = new Composite(tabFolder, SWT.NONE);
		playerComp.setLayout(new GridLayout(2, false));
		playerPage.setControl(playerComp);
			
	
		Group outputDeviceGroup = new Group(playerComp, SWT.NONE);
		outputDeviceGroup.setLayout(new GridLayout());
		// The group fills its cell horizontally across both columns but does not grab extra space.
		gridData = new GridData(SWT.FILL, SWT.TOP, false, false);
		gridData.horizontalSpan = 2;
		outputDeviceGroup.setLayoutData(gridData);
		outputDeviceGroup.setText(I18nModule.getString("option_device_group_title"));
	
	
		outputDeviceList = new List(outputDeviceGroup, SWT.V_SCROLL | SWT.BORDER | 
			SWT.SINGLE);
		gridData = new GridData();
		gridData.heightHint = outputDeviceList.getItemHeight();
		outputDeviceList.setLayoutData(gridData);
		// The default entry takes index 0, so with audio devices A and B the stored output device
		// is 0 for the default, 1 for A and 2 for B.
		outputDeviceList.add(I18nModule.getString("option_device_default"));
		for(String audioDevice : audioDevices)
		{
			outputDeviceList.add(audioDevice);
		}
	
	
		autoStartBookCheck = new Button(playerComp, SWT.CHECK);
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		autoStartBookCheck.setLayoutData(gridData);
		autoStartBookCheck.setText(I18nModule.getString("option_autostartbook_check"));			
	
	
		autoStartChapterCheck = new Button(playerComp, SWT.CHECK);
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		autoStartChapterCheck.setLayoutData(gridData);
		autoStartChapterCheck.setText(I18nModule.getString("option_autostartchapter_check"));	
	
	
		confirmClosingCheck = new Button(playerComp, SWT.CHECK);
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		confirmClosingCheck.setLayoutData(gridData);
		confirmClosingCheck.setText(I18nModule.getString("option_confirmclosing_check"));	
	
	
		positionStepLabel = new Label(playerComp, SWT.NONE);
		positionStepLabel.setLayoutData(new GridData());
		positionStepLabel.setText(I18nModule.getString("option_positionstep_label"));
	
	
		// Limits the step to 1 through 999. The three-character text limit matches the largest
		// value; the arrows move by 1 and page keys by 10.
		positionStepSpinner = new Spinner(playerComp, SWT.BORDER);
		positionStepSpinner.setIncrement(1);
		positionStepSpinner.setLayoutData(new GridData());
		positionStepSpinner.setMaximum(999);
		positionStepSpinner.setMinimum(1);
		positionStepSpinner.setPageIncrement(10);
		positionStepSpinner.setTextLimit(3);				
	
	
		retainVolumeCheck = new Button(playerComp, SWT.CHECK);
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		retainVolumeCheck.setLayoutData(gridData);
		retainVolumeCheck.setText(I18nModule.getString("option_retainvolume_check"));
	
	
		retainSpeedCheck = new Button(playerComp, SWT.CHECK);
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		retainSpeedCheck.setLayoutData(gridData);
		retainSpeedCheck.setText(I18nModule.getString("option_retainspeed_check"));
				
	
		// Display Tab
		displayPage = new TabItem(tabFolder, SWT.NONE);
		displayPage.setText(I18nModule.getString("option_tab_display_title"));
		
		Composite displayComp = new Composite(tabFolder, SWT.NONE);	
		displayComp.setLayout(new GridLayout(2, false));
		displayPage.setControl(displayComp);	
	
		searchFormatLabel = new Label(displayComp, SWT.NONE);
		searchFormatLabel.setLayoutData(new GridData());
		searchFormatLabel.setText(I18nModule.getString("option_searchformat_label"));
	
	
		searchFormatList = new List(displayComp, SWT.V_SCROLL | SWT.BORDER | 
			SWT.SINGLE);
		gridData = new GridData();
		gridData.heightHint = searchFormatList.getItemHeight();
		searchFormatList.setLayoutData(gridData);
		// toggleControls selects the item at the FormatType ordinal, so item i here must describe
		// the constant whose ordinal is i.
		searchFormatList.add(I18nModule.getString("option_format_list_1"));
		searchFormatList.add(I18nModule.getString("option_format_list_2"));
		searchFormatList.add(I18nModule.getString("option_format_list_3"));
	
	
		bookmarkFormatLabel = new Label(displayComp, SWT.NONE);
		bookmarkFormatLabel.setLayoutData(new GridData());
		bookmarkFormatLabel.setText(I18nModule.getString("option_bookmarkformat_label"));
	
	
		bookmarkFormatList = new List(displayComp, SWT.V_SCROLL | SWT.BORDER | 
			SWT.SINGLE);
		gridData = new GridData();
		gridData.heightHint = bookmarkFormatList.getItemHeight();
		bookmarkFormatList.setLayoutData(gridData);
		// Uses the same three keys in the same order as the search list, so both lists share one
		// index-to-format mapping.
		bookmarkFormatList.add(I18nModule.getString("option_format_list_1"));
		bookmarkFormatList.add(I18nModule.getString("option_format_list_2"));
		bookmarkFormatList.add(I18nModule.getString("option_format_list_3"));
				
	
		// Import Tab
		importPage = new TabItem(tabFolder, SWT.NONE);
		importPage.setText(I18nModule.getString("option_tab_import_title"));
		
		Composite importComp = new Composite(tabFolder, SWT.NONE);	
		importComp.setLayout(new GridLayout(2, false));
		importPage.setControl(importComp);
	
	
		Group radioGroup = new Group(importComp, SWT.NONE);
		// Lays the two radios side by side with 10 pixels between them.
		RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
		rowLayout.spacing = 10;
		radioGroup.setLayout(rowLayout);
		gridData = new GridData(SWT.FILL, SWT.TOP, false, false);
		gridData.horizontalSpan = 2;
		radioGroup.setLayoutData(gridData);
		radioGroup.setText(I18nModule.getString("option_import_group_title"));
	
	
		// Both radios share radioGroup as their parent, so a click by the user selects one and
		// clears the other.
		linkOnlyRadio = new Button(radioGroup, SWT.RADIO);
		linkOnlyRadio.setText(I18nModule.getString("option_linkonly_radio"));
	
	
		makeCopyRadio = new Button(radioGroup, SWT.RADIO);
		makeCopyRadio.setText(I18nModule.getString("option_makecopy_radio"));
	
	
		startFolderLabel = new Label(importComp, SWT.NONE);
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		startFolderLabel.setLayoutData(gridData);
		startFolderLabel.setText(I18nModule.getString("option_startfolder_label"));
	
	
		startFolderText = new Text(importComp, SWT.BORDER | SWT.H_SCROLL | 
			SWT.SINGLE);
		// The text field takes the spare width of column one, while the browse button keeps its
		// natural size in column two.
		startFolderText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
	
	
		browseButton = new Button(importComp, SWT.PUSH);
		browseButton.setLayoutData(new GridData());
		browseButton.setText(I18nModule.getString("browse_button"));
		browseButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
				// Opens the chooser at the folder currently typed in the field.
				directoryDialog.setFilterPath(startFolderText.getText());
				directoryDialog.setMessage(I18nModule.getString("directory_dialog_message"));
				String path = directoryDialog.open();
				// open returns null when the chooser is cancelled, so the text changes only when a
				// folder is picked.
				if(path != null)
				{
					startFolderText.setText(path);
				}
			}
		});
	
	
		dontAskForNameCheck = new Button(importComp, SWT.CHECK);
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		dontAskForNameCheck.setLayoutData(gridData);
		dontAskForNameCheck.setText(I18nModule.getString("option_dontaskforname_check"));
	
	
		// Sync Tab
		syncPage = new TabItem(tabFolder, SWT.NONE);
		syncPage.setText(I18nModule.getString("option_tab_sync_title"));
		
		Composite syncComp = new Composite(tabFolder, SWT.NONE);	
		syncComp.setLayout(new GridLayout(2, false));
		syncPage.setControl(syncComp);
	
		syncLabel = new Label(syncComp, SWT.NONE);
		gridData = new GridData();
		gridData.horizontalSpan = 2;			
		syncLabel.setLayoutData(gridData);
		syncLabel.setText(I18nModule.getString("option_sync_group_title"));
	
	
		cloudServiceList = new List(syncComp, SWT.V_SCROLL | SWT.BORDER | 
			SWT.SINGLE);
		// Fills vertically and spans four rows, so the service list sits beside the four include
		// checkboxes stacked in the second column.
		gridData = new GridData(SWT.LEFT, SWT.FILL, false, true);
		gridData.verticalSpan = 4;
		cloudServiceList.setLayoutData(gridData);
		
		for (CloudService service : cloudServices)
		{
			// Each item shows the service's text, in the same order as cloudServices, so list
			// index and service position agree.
			cloudServiceList.add(service.getText());
		}
	
	
		includeSettingsCheck = new Button(syncComp, SWT.CHECK);
		includeSettingsCheck.setLayoutData(new GridData());
		includeSettingsCheck.setText(I18nModule.getString("option_includesettings_check"));
	
	
		includePositionCheck = new Button(syncComp, SWT.CHECK);
		includePositionCheck.setLayoutData(new GridData());
		includePositionCheck.setText(I18nModule.getString("option_includeposition_check"));
	
	
		includeBookmarksCheck = new Button(syncComp, SWT.CHECK);
		includeBookmarksCheck.setLayoutData(new GridData());
		includeBookmarksCheck.setText(I18nModule.getString("option_includebookmarks_check"));
	
	
		includeNotesCheck = new Button(syncComp, SWT.CHECK);
		includeNotesCheck.setLayoutData(new GridData());
		includeNotesCheck.setText(I18nModule.getString("option_includenotes_check"));
				
	
		// Advanced Tab
		advancedPage = new TabItem(tabFolder, SWT.NONE);
		advancedPage.setText(I18nModule.getString("option_tab_advanced_title"));
		
		Composite advancedComp = new Composite(tabFolder, SWT.NONE);	
		advancedComp.setLayout(new GridLayout(2, false));	
		advancedPage.setControl(advancedComp);
	
	
		minTrayIconCheck = new Button(advancedComp, SWT.CHECK);
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		minTrayIconCheck.setLayoutData(gridData);
		// Spans both columns, so the next checkbox and the learn-more button start a new row.
		minTrayIconCheck.setText(I18nModule.getString("option_mintrayicon_check"));
	
	
		improveProgramCheck = new Button(advancedComp, SWT.CHECK);
		// Not spanning, so the learn-more button shares this row in the second column.
		improveProgramCheck.setLayoutData(new GridData());
		improveProgramCheck.setText(I18nModule.getString("option_improveprogram_check"));
	
	
		learnMoreButton = new Button(advancedComp, SWT.PUSH);
		learnMoreButton.setLayoutData(new GridData());
		learnMoreButton.setText(I18nModule.getString("option_learn_more_button"));
		learnMoreButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Shows a fixed i18n text in an information box; nothing in config is changed.
				MessageDialog.openInformation(I18nModule.getString("option_learn_more_text"));
			}
		});			
	   
	
		// Reopens the tab used last time. Both this line and the load below run after every widget
		// exists, because toggleControls touches all of them.
		tabFolder.setSelection(TabManager.get(getShell().getText()));
		toggleControls(ALL_TABS);
		
		return container;
	}
	
	@Override
	protected void okPressed() 
	{
		// getSelectionIndex yields -1 when no item is selected, and each list index read here is
		// passed to config as it is, -1 included.
		config.getGeneral().setStartWindow(startWindowList.getSelectionIndex());
		config.getGeneral().setOpenLastBook(openLastBookCheck.getSelection());
		config.getGeneral().setLeaveBookTree(leaveBookTreeCheck.getSelection());
		config.getGeneral().setGuiLanguage(guiLangList.getSelectionIndex());
	
		config.getPlayer().setOutputDevice(outputDeviceList.getSelectionIndex());
		config.getPlayer().setAutoStartBook(autoStartBookCheck.getSelection());
		config.getPlayer().setAutoStartChapter(autoStartChapterCheck.getSelection());
		config.getPlayer().setConfirmClosing(confirmClosingCheck.getSelection());
		// The spinner keeps its value within 1 to 999, so the saved step always lies in that
		// range.
		config.getPlayer().setPositionStep(positionStepSpinner.getSelection());
		config.getPlayer().setRetainVolume(retainVolumeCheck.getSelection());
		config.getPlayer().setRetainSpeed(retainSpeedCheck.getSelection());
	
		// Turns the list index back into a FormatType, the reverse of the ordinal lookup in
		// toggleControls.
		config.getDisplay().setSearchFormat(FormatType.valueOf(searchFormatList.getSelectionIndex()));
		config.getDisplay().setBookmarkFormat(FormatType.valueOf(bookmarkFormatList.getSelectionIndex()));
	
		// Any state other than link-only, including no radio selected, is stored as MAKE_COPY.
		if (linkOnlyRadio.getSelection())
		{
			config.getImport().setStoreType(StoreType.LINK_ONLY);
		} 
		else
		{
			config.getImport().setStoreType(StoreType.MAKE_COPY);
		}
		config.getImport().setStartFolder(startFolderText.getText());
		config.getImport().setDontAskForName(dontAskForNameCheck.getSelection());
	
		// Stores the service number as the position of the selected entry in cloudServices order,
		// or -1 if none is selected.
		config.getSync().setServiceNo(cloudServiceList.getSelectionIndex());
		config.getSync().setIncludeSettings(includeSettingsCheck.getSelection());
		config.getSync().setIncludePosition(includePositionCheck.getSelection());
		config.getSync().setIncludeBookmarks(includeBookmarksCheck.getSelection());
		config.getSync().setIncludeNotes(includeNotesCheck.getSelection());
	
		config.getAdvanced().setMinTrayIcon(minTrayIconCheck.getSelection());
		config.getAdvanced().setImproveProgram(improveProgramCheck.getSelection());
		
		// Runs only after every field is written, so the superclass proceeds with config already
		// updated.
		super.okPressed();
	}
	
	// Updates the controls according to the config settings
	private void toggleControls(int tab)
	{
		// Each block loads one config section. ALL_TABS passes every test, while a single tab
		// constant passes only its own.
		if (tab == GENERAL_TAB || tab == ALL_TABS)
		{
			startWindowList.setSelection(config.getGeneral().getStartWindow());
			openLastBookCheck.setSelection(config.getGeneral().getOpenLastBook());
			leaveBookTreeCheck.setSelection(config.getGeneral().getLeaveBookTree());	
			guiLangList.setSelection(config.getGeneral().getGuiLanguage());
		}
		
		if (tab == PLAYER_TAB || tab == ALL_TABS)
		{
			// Selects by stored index, where 0 is the default entry and k is the k-th audio
			// device.
			outputDeviceList.setSelection(config.getPlayer().getOutputDevice());
			autoStartBookCheck.setSelection(config.getPlayer().getAutoStartBook());
			autoStartChapterCheck.setSelection(config.getPlayer().getAutoStartChapter());
			confirmClosingCheck.setSelection(config.getPlayer().getConfirmClosing());
			// The spinner pulls a value outside 1 to 999 to the nearest limit, so a stored 0 would
			// show as 1 and be saved as 1 on OK.
			positionStepSpinner.setSelection(config.getPlayer().getPositionStep());
			retainVolumeCheck.setSelection(config.getPlayer().getRetainVolume());
			retainSpeedCheck.setSelection(config.getPlayer().getRetainSpeed());
		}
		
		if (tab == DISPLAY_TAB || tab == ALL_TABS)
		{
			// Selects the item whose index equals the enum ordinal, relying on the list order set
			// in createDialogArea.
			searchFormatList.setSelection(config.getDisplay().getSearchFormat().ordinal());
			bookmarkFormatList.setSelection(config.getDisplay().getBookmarkFormat().ordinal());
		}
		
		if (tab == IMPORT_TAB || tab == ALL_TABS)
		{
			// Radio buttons set from code do not deselect their siblings
			boolean linkOnly = config.getImport().getStoreType() == StoreType.LINK_ONLY;
			// Both radios are set explicitly from one flag, so exactly one is selected after
			// loading.
			linkOnlyRadio.setSelection(linkOnly);
			makeCopyRadio.setSelection(!linkOnly);
			// Replaces whatever was typed or chosen with browse by the stored folder.
			startFolderText.setText(config.getImport().getStartFolder());
			dontAskForNameCheck.setSelection(config.getImport().getDontAskForName());
		}
		
		if (tab == SYNC_TAB || tab == ALL_TABS)
		{
			// The stored number is used directly as the list index into the services added in
			// createDialogArea.
			cloudServiceList.setSelection(config.getSync().getServiceNo());
			includeSettingsCheck.setSelection(config.getSync().getIncludeSettings());
			includePositionCheck.setSelection(config.getSync().getIncludePosition());
			includeBookmarksCheck.setSelection(config.getSync().getIncludeBookmarks());
			includeNotesCheck.setSelection(config.getSync().getIncludeNotes());
		}
		
		if (tab == ADVANCED_TAB || tab == ALL_TABS)
		{
			minTrayIconCheck.setSelection(config.getAdvanced().getMinTrayIcon());	
			improveProgramCheck.setSelection(config.getAdvanced().getImproveProgram());
		}	
	}
}

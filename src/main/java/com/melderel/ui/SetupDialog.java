/*
 * Lets the user either create a new media collection or open an existing one, with the folder path
 * typed in or chosen through a directory browser. The constructor's folder and selection preset
 * the text field and the radio buttons. okPressed trims the path and tests it against UserCatalog
 * according to the chosen radio button. Only after both tests pass does it store folder and
 * selection for getFolder and getSelection. A failed test shows an error, focuses the field and
 * keeps the dialog open, and on any other close both getters return the constructor values.
 */
package com.melderel.ui;

import com.melderel.data.UserCatalog;
import com.melderel.i18n.I18nModule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import shared.swt.MessageDialog;

public class SetupDialog extends ModalDialog {
	
	private Label promptLabel;
	
	private Button newRadio;
	private Button openRadio;
	
	private Label folderLabel;
	private Text folderText;
	
	private Button browseButton;
	
	private String folder;
	private int selection;
	
	/**
	 * Erzeugt einen Dialog zum Anlegen einer neuen Mediensammlung oder für die
	 * Auswahl einer vorhandenen.
	 * Außerdem kann ein entsprechender Verzeichnispfad eingegeben werden.
	 * 
	 * @param parentShell Shell des Elterndialogs
	 * @param folder Verzeichnispfad
	 * @param selection Auswahlpunkt
	 */
	
	public SetupDialog(final Shell parentShell, final String folder, final int selection) {
		
		super(parentShell, new String[] {"ok_button", "cancel_button"});		
		this.folder = folder;
		this.selection = selection;
	}
	
	@Override
	protected void configureShell(final Shell newShell) {
		
		super.configureShell(newShell);
		
		newShell.setText(I18nModule.getString("setup_window_title"));
	}
	
	@Override
	protected Control createDialogArea(final Composite parent) {
		
		Composite container = (Composite) super.createDialogArea(parent);
		
		((GridLayout)container.getLayout()).numColumns = 3;
		
		promptLabel = new Label(container, SWT.NONE);		
		GridData gridData = new GridData();
		gridData.horizontalSpan = 3;
		promptLabel.setLayoutData(gridData);
		promptLabel.setText(I18nModule.getString("setup_prompt_label"));
		
		newRadio = new Button(container, SWT.RADIO);
		gridData = new GridData();
		gridData.horizontalSpan = 3;
		newRadio.setLayoutData(gridData);
		newRadio.setText(I18nModule.getString("setup_new_radio"));
		
		openRadio = new Button(container, SWT.RADIO);
		gridData = new GridData();
		gridData.horizontalSpan = 3;
		openRadio.setLayoutData(gridData);
		openRadio.setText(I18nModule.getString("setup_open_radio"));
		
		// Only 0 selects the "new" option; any other value, e.g. 1 or -1, selects "open".
		if (selection == 0) {
			newRadio.setSelection(true);
		} else {
			openRadio.setSelection(true);
		}		
		
		folderLabel = new Label(container, SWT.NONE);		
		folderLabel.setLayoutData(new GridData());
		folderLabel.setText(I18nModule.getString("setup_folder_label"));
		
		folderText = new Text(container, SWT.BORDER | SWT.SINGLE | SWT.H_SCROLL);
		folderText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		folderText.setText(folder);
		folderText.selectAll();
		
		browseButton = new Button(container, SWT.PUSH);
		browseButton.setLayoutData(new GridData());
		browseButton.setText(I18nModule.getString("browse_button"));
		
		browseButton.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(final SelectionEvent e) {
				
				// The browser starts at whatever path is currently typed. When the user cancels,
				// open returns null and the field keeps its text.
				DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
				directoryDialog.setFilterPath(folderText.getText());
				directoryDialog.setMessage(I18nModule.getString("directory_dialog_message"));
				String path = directoryDialog.open();
				if (path != null) {
					folderText.setText(path);
				}
			}
		});
		
		return container;
	}
	
	protected void okPressed() {
		
		String value = folderText.getText().trim();		
		folderText.setText(value);		
		if (value.equals("")) {
			folderText.setFocus();
			MessageDialog.openError(I18nModule.getString("setup_nofolder_error"));
			return;
		}
		
		// A new collection is rejected when UserCatalog.isSubFolderOfMedia holds for the path;
		// opening is rejected when UserCatalog.containsMedia does not hold.
		if (newRadio.getSelection()) {
			if (UserCatalog.isSubFolderOfMedia(value)) {
				folderText.setFocus();
				MessageDialog.openError(I18nModule.getString("setup_subfolder_error"));
				return;
			}
		} else {
			if (!UserCatalog.containsMedia(value)) {
				folderText.setFocus();
				MessageDialog.openError(I18nModule.getString("setup_notfound_error"));
				return;
			}			
		}		
		
		// The field now holds the trimmed text written back above, so the stored folder has no
		// surrounding blanks.
		folder = folderText.getText();
		
		// The result is normalized to 0 for new and 1 for open, so a constructor value of 5 comes
		// back as 1 after OK but stays 5 otherwise.
		if (newRadio.getSelection()) {
			selection = 0;
		} else {
			selection = 1;
		}		
		
		super.okPressed();
	}
	
	/**
	 * Gibt den Verzeichnispfad zurück.
	 * 
	 * @return Verzeichnispfad
	 */
	
	public String getFolder() {
		
		return folder;
	}
	
	/**
	 * Gibt den Auswahlpunkt zurück.
	 * 
	 * @return Auswahlpunkt
	 */
	
	public int getSelection() {
		
		return selection;
	}
}

/*
 * Asks in a modal dialog for a name, refusing blank input and any name already in the given list.
 * The constructor stores the initial name and the list. configureShell picks the title by whether
 * that name is empty, createDialogArea prefills the text field with it, and okPressed checks the
 * field before handing over to the superclass. Unless okPressed passes both checks, getInput
 * returns the name given to the constructor.
 */
package com.melderel.ui;

import com.melderel.i18n.I18nModule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import shared.swt.MessageDialog;
import shared.util.StringList;

public class RenameDialog extends ModalDialog {
	
	private Label promptLabel;
	private Text textField;
	
	private StringList existingNames;
	private String name;
	
	/**
	 * Erzeugt einen Umbenennen-/Hinzufügen-Dialog.
	 * Bei Abbruch wird die Eingabe verworfen.
	 * 
	 * @param parentShell Shell des Elterndialogs
	 * @param name Name
	 * @param existingNames vorhandene Namen
	 */
	
	public RenameDialog(final Shell parentShell, final String name, final StringList existingNames) {
		
		super(parentShell, new String[] {"ok_button", "cancel_button"});
		this.existingNames = existingNames;		
		this.name = name;		
	}
	
	@Override
	protected void configureShell(final Shell newShell) {
		
		super.configureShell(newShell);
		
		// An empty initial name selects the title for adding a new entry, any other name the
		// rename title; a null name would throw here.
		newShell.setText(I18nModule.getString(name.equals("") ? "rename_new_window_title" : "rename_window_title"));
	}
	
	@Override
	protected Control createDialogArea(final Composite parent) {
		
		Composite container = (Composite) super.createDialogArea(parent);
		
		promptLabel = new Label(container, SWT.NONE);		
		promptLabel.setLayoutData(new GridData());
		promptLabel.setText(I18nModule.getString("rename_prompt_label"));
		
		textField = new Text(container, SWT.BORDER | SWT.SINGLE | SWT.H_SCROLL);
		textField.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		textField.setText(name);
		// Selecting the prefilled name lets the first keystroke replace it.
		textField.selectAll();
		
		return container;
	}
	
	protected void okPressed() {
		
		// Writing the trimmed text back shows the user the exact value that is checked and stored,
		// e.g. "  Disc 1 " becomes "Disc 1".
		String value = textField.getText().trim();		
		textField.setText(value);		
		if (value.equals("")) {
			textField.setFocus();
			MessageDialog.openError(I18nModule.getString("medium_noname_error"));
			return;
		}		
		
		// The check is exact on the trimmed value, so if the caller's list includes the current
		// name, confirming it unchanged is rejected as a duplicate.
		if (this.existingNames.contains(value)) {
			textField.setFocus();
			MessageDialog.openError(I18nModule.getString("medium_exists_error"));
			return;
		}
		
		name = textField.getText();		
		super.okPressed();
	}
	
	/**
	 * Gibt den Name zurück.
	 * 
	 * @return Name
	 */
	
	public String getInput() {
		
		return name;
	}
}

/*
 * Prompts for a target in a one-line field, filled in with the string given to the constructor and
 * handed back by getAnyNumber. okPressed accepts any non-empty trimmed text and stores it. No
 * numeric parsing or range check happens here, so the returned string may not be a number.
 */
package com.melderel.ui;

import com.melderel.i18n.I18nModule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import shared.swt.Dimension;
import shared.swt.MessageDialog;

public class GotoDialog extends ModalDialog {
	private Label promptLabel;
	private Text textField;
	private String anyNumber;

	public GotoDialog(Shell parentShell, String anyNumber) {
		super(parentShell, new String[] { "ok_button", "cancel_button" });
		this.anyNumber = anyNumber;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(I18nModule.getString("goto_window_title"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		GridLayout gridLayout = (GridLayout) container.getLayout();
		gridLayout.numColumns = 2;

		promptLabel = new Label(container, SWT.NONE);
		promptLabel.setLayoutData(new GridData());
		promptLabel.setText(I18nModule.getString("goto_prompt_label"));

		textField = new Text(container, SWT.BORDER | SWT.SINGLE | SWT.H_SCROLL);
		GridData gridData = new GridData();
		// The field is five times as wide as the size Dimension.getTextSize reports; if it reports
		// 8, the hint is 40.
		gridData.widthHint = 5 * Dimension.getTextSize(textField).x;
		textField.setLayoutData(gridData);
		textField.setText(anyNumber);
		// Selecting the prefilled value lets the first keystroke replace it.
		textField.selectAll();

		return container;
	}

	@Override
	protected void okPressed() {
		String value = textField.getText().trim();
		textField.setText(value);
		if (value.equals("")) {
			textField.setFocus();
			MessageDialog.openError(I18nModule.getString("goto_nonumber_error"));
			return;
		}
		// Only a valid OK replaces anyNumber. Otherwise getAnyNumber still returns the
		// constructor's value.
		anyNumber = textField.getText();

		super.okPressed();
	}

	public String getAnyNumber() {
		return anyNumber;
	}

}

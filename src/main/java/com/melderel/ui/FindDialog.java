/*
 * Asks for a search keyword and a match-case flag, reading and writing both through a
 * KeywordSearcher passed in by the caller. createDialogArea fills the field and checkbox from the
 * searcher, so each opening shows the last accepted search. okPressed writes both values back only
 * after the trimmed keyword proves non-empty. Only that path writes to the searcher, and it does
 * so before handing on to the base okPressed.
 */
package com.melderel.ui;

import com.melderel.i18n.I18nModule;
import com.melderel.persist.JwaBookmarkList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import shared.swt.MessageDialog;

public class FindDialog extends ModalDialog {
	private Label promptLabel;
	private Text textField;
	private Button matchCaseCheck;
	private KeywordSearcher searcher;

	public FindDialog(Shell parentShell, KeywordSearcher searcher) {
		super(parentShell, new String[] { "ok_button", "cancel_button" });
		this.searcher = searcher;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(I18nModule.getString("find_window_title"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		promptLabel = new Label(container, SWT.NONE);
		promptLabel.setLayoutData(new GridData());
		promptLabel.setText(I18nModule.getString("find_prompt_label"));

		textField = new Text(container, SWT.BORDER | SWT.SINGLE | SWT.H_SCROLL);
		textField.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		textField.setText(searcher.getFindText());
		// Selecting the prefilled keyword lets typing replace the previous search at once.
		textField.selectAll();

		matchCaseCheck = new Button(container, SWT.CHECK);
		matchCaseCheck.setLayoutData(new GridData());
		matchCaseCheck.setSelection(searcher.getMatchCase());
		matchCaseCheck.setText(I18nModule.getString("find_matchcase_check"));

		return container;
	}

	@Override
	protected void okPressed() {
		// The trimmed text is written back, so the stored keyword has no surrounding spaces. An
		// empty result keeps the dialog open with the focus on the field.
		String value = textField.getText().trim();
		textField.setText(value);
		if (value.equals("")) {
			textField.setFocus();
			MessageDialog.openError(I18nModule.getString("find_nokeyword_error"));
			return;
		}
		searcher.setFindText(textField.getText());
		searcher.setMatchCase(matchCaseCheck.getSelection());

		super.okPressed();
	}

	/**
	 * Holds the search settings between openings of the dialog, starting with an empty keyword and
	 * match case off. getResults hands out the single result list created with the object, which
	 * is never replaced here.
	 */
	static class KeywordSearcher {
		private String findText = "";
		private boolean matchCase = false;
		private JwaBookmarkList searchResults = new JwaBookmarkList();

		public KeywordSearcher() {
			super();
		}

		public String getFindText() {
			return findText;
		}

		public void setFindText(String value) {
			findText = value;
		}

		public boolean getMatchCase() {
			return matchCase;
		}

		public void setMatchCase(boolean value) {
			matchCase = value;
		}

		public JwaBookmarkList getResults() {
			return searchResults;
		}

	}

}

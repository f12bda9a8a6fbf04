/*
 * Modal dialog for viewing and editing the text of a note. The chapter title and the last-modified
 * date are shown read-only in a two-column grid, and the date is formatted to a string once, in
 * the constructor. Below them an editable multi-line body spans both columns. The body is copied
 * back into noteContent only when OK is pressed, so after Cancel getNote still returns the text
 * passed in.
 */
package com.melderel.ui;

import com.melderel.i18n.I18nModule;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import shared.swt.Dimension;

public class NoteDialog extends ModalDialog {
	private Label chapterLabel;
	private Text chapterText;
	private Label modifiedLabel;
	private Text modifiedText;
	private Text bodyText;
	private String chapterTitle;
	private String modifiedDate;
	private String noteContent;

	public NoteDialog(Shell parentShell, String chapterTitle, Date modifiedDate, String noteContent) {
		super(parentShell, new String[] { "ok_button", "cancel_button" });
		this.chapterTitle = chapterTitle;
		// Day and month names follow the default locale, and the pattern ends with the time zone
		// and a four-digit year.
		this.modifiedDate = (new SimpleDateFormat("E MMM dd HH:mm:ss z yyyy", Locale.getDefault())).format(modifiedDate);
		this.noteContent = noteContent;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(I18nModule.getString("note_window_title"));
		// focus the note body whenever the dialog is activated
		newShell.addShellListener(new ShellAdapter() {
			@Override
			public void shellActivated(ShellEvent e) {
				// bodyText exists here because createDialogArea runs before the shell is first
				// shown and activated.
				bodyText.setFocus();
			}
		});
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) container.getLayout();
		// Labels go in the first column and values in the second. The body later spans both
		// columns.
		gridLayout.numColumns = 2;
		chapterLabel = new Label(container, SWT.NONE);
		chapterLabel.setLayoutData(new GridData());
		chapterLabel.setText(I18nModule.getString("note_chapter_label"));
		chapterText = new Text(container, SWT.SINGLE | SWT.READ_ONLY | SWT.H_SCROLL | SWT.BORDER);
		chapterText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		chapterText.setText(chapterTitle);
		modifiedLabel = new Label(container, SWT.NONE);
		modifiedLabel.setLayoutData(new GridData());
		modifiedLabel.setText(I18nModule.getString("note_modified_label"));
		modifiedText = new Text(container, SWT.SINGLE | SWT.READ_ONLY | SWT.H_SCROLL | SWT.BORDER);
		modifiedText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		modifiedText.setText(modifiedDate);
		bodyText = new Text(container, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		Point textSize = Dimension.getTextSize(bodyText);
		GridData gridData = new GridData(SWT.LEFT, SWT.TOP, true, true);
		// The body is sized to about ten lines high and fifty characters wide, each scaled from
		// the size Dimension.getTextSize reports for bodyText.
		gridData.heightHint = 10 * textSize.y;
		gridData.horizontalSpan = 2;
		gridData.widthHint = 50 * textSize.x;
		bodyText.setLayoutData(gridData);
		bodyText.setText(noteContent);
		bodyText.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				// In a multi-line SWT Text, Tab would otherwise be typed into the text. Setting
				// doit lets Tab and Shift+Tab move focus out of the body instead.
				if (e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS)
					e.doit = true;
			}
		});
		return container;
	}

	@Override
	protected void okPressed() {
		// The text is read before super.okPressed closes the dialog and disposes its widgets,
		// after which bodyText can no longer be read.
		noteContent = bodyText.getText();
		super.okPressed();
	}

	public String getNote() {
		return noteContent;
	}
}

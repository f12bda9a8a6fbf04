/*
 * Shows the given update description in a read-only, multi-line text view with a vertical
 * scrollbar. The dialog's two buttons are keyed "load_button" and "cancel_button", and the text is
 * set once while the dialog area is built.
 */
package com.melderel.ui;

import com.melderel.i18n.I18nModule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import shared.swt.Dimension;

public class UpdatePromptDialog extends ModalDialog {
	
	private Text textView;
	
	private String buglist;
	
	/**
	 * Erzeugt einen Dialog, der die Beschreibung der Aktualisierungen anzeigt.
	 * 
	 * @param parentShell Elternshell
	 * @param buglist Beschreibung der Aktualisierungen
	 */
	
	public UpdatePromptDialog(final Shell parentShell, final String buglist) {
		
		super(parentShell, new String[] {"load_button", "cancel_button"});
		this.buglist = buglist;
	}
	
	@Override
	protected void configureShell(final Shell newShell) {
		
		super.configureShell(newShell);
		
		newShell.setText(I18nModule.getString("update_window_title"));
	}
	
	@Override
	protected Control createDialogArea(final Composite parent) {
		
		Composite container = (Composite) super.createDialogArea(parent);
		
		textView = new Text(container, SWT.READ_ONLY | SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		// The size hints are multiples of the one-character size that Dimension.getTextSize
		// reports for this view, e.g. 7 by 15 pixels gives 700 pixels wide and 300 pixels high.
		Point textSize = Dimension.getTextSize(textView);
		// Without fill or grab flags the view keeps this hinted size instead of stretching with
		// the dialog.
		GridData gridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
		gridData.heightHint = 20 * textSize.y; // 20 zeilen
		gridData.widthHint = 100 * textSize.x; // 100 spalten
		textView.setLayoutData(gridData);
		textView.setText(buglist);
		
		return container;
	}
}

/*
 * Base for JFace dialogs whose buttons come from a list of localized text keys. Index 0 becomes
 * OK, index 1 Cancel and index 2 a button with id 256. On macOS they are created in reverse order.
 * A null list gives no buttons and a button bar without vertical margin.
 */
package com.melderel.ui;

import com.melderel.i18n.I18nModule;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import shared.util.OSUtils;

public abstract class ModalDialog extends Dialog {
	private String[] buttonKeys;

	protected ModalDialog(Shell parentShell, String[] buttonKeys) {
		super(parentShell);
		this.buttonKeys = buttonKeys;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		if (buttonKeys != null) {
			if (OSUtils.isMac()) {
				// Reversed creation puts the OK button last in the row on macOS.
				for (int y = buttonKeys.length - 1; y >= 0; y--)
					createButtonForIndex(parent, y);
			} else {
				for (int y = 0; y < buttonKeys.length; y++)
					createButtonForIndex(parent, y);
			}
		} else {
			GridLayout gridLayout = (GridLayout) parent.getLayout();
			// With no buttons, the empty bar keeps no top or bottom margin.
			gridLayout.marginHeight = 0;
		}
	}

	protected Display getDisplay() {
		return Display.getDefault();
	}

	private void createButtonForIndex(Composite parent, int index) {
		// OK and CANCEL are 0 and 1, inherited from Window; an index above 2 creates no button.
		switch (index) {
		case OK:
			createButton(parent, IDialogConstants.OK_ID, I18nModule.getString(buttonKeys[index]), true);
			break;
		case CANCEL:
			createButton(parent, IDialogConstants.CANCEL_ID, I18nModule.getString(buttonKeys[index]), false);
			break;
		case 2:
			createButton(parent, 256, I18nModule.getString(buttonKeys[index]), false);
			break;
		}
	}
}

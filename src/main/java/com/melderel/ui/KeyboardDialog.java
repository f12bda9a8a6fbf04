/*
 * Edits a list of keyboard shortcuts in a modal dialog. setShortcuts must be called before the
 * dialog area is built, because the table takes its input from the copy it stores. getShortcuts
 * returns a copy of that working list. Selecting a row shows its key combination in a read-only
 * field. Keys pressed in that field become the row's new combination. The third button restores
 * the predefined combinations of all checked rows.
 */
package com.melderel.ui;

import com.melderel.i18n.I18nModule;
import com.melderel.persist.JwaShortcut;
import com.melderel.persist.JwaShortcutList;

import java.util.Arrays;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

import shared.swt.MessageDialog;

public class KeyboardDialog extends ModalDialog {
	private CheckboxTableViewer entryList;
	private Label hotkeyLabel;
	private Text hotkeyText;
	private Button clearButton;
	private Label defineLabel;
	private MenuItem selectMenu;
	private MenuItem deselectMenu;
	/**
	 * Working copy made by setShortcuts; the table, hotkey field, clear button and reset button
	 * all change its entries in place.
	 */
	private JwaShortcutList shadowShortcuts;

	public KeyboardDialog(Shell parentShell) {
		// ModalDialog turns these keys into buttons 0, 1 and 2, and the third one gets the id 256
		// that buttonPressed handles.
		super(parentShell, new String[] { "ok_button", "cancel_button", "reset_button" });
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// 256 is the reset button's id; every other id gets the default handling.
		if (buttonId == 256) {
			Object[] selectedArray = entryList.getCheckedElements();
			// Copies the elements into a typed array, which throws if a checked element is not a
			// JwaShortcut.
			JwaShortcut[] selected = Arrays.copyOf(selectedArray, selectedArray.length, JwaShortcut[].class);
			if (selected.length > 0) {
				if (MessageDialog.openConfirm(I18nModule.getString("keybd_confirm_reset")) == SWT.YES) {
					for (JwaShortcut shortcut : selected)
						shortcut.setData(shortcut.getPredefinedData());
				}
				// Checks are cleared and the first row is reselected whether or not the user
				// confirmed. Reselecting refreshes the hotkey field, so it can show a restored
				// value.
				entryList.setAllChecked(false);
				entryList.setSelection(new StructuredSelection(entryList.getElementAt(0)), true);
			} else
				MessageDialog.openInformation(I18nModule.getString("keybd_noshortcuts_selected"));
		} else
			super.buttonPressed(buttonId);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(I18nModule.getString("keybd_window_title"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) container.getLayout();
		gridLayout.numColumns = 3;
		Label entryListAccLabel = new Label(container, SWT.NONE);
		GridData gridData = new GridData();
		// An invisible label left out of the grid, so it takes none of the three columns but sits
		// just before the table.
		gridData.exclude = true;
		entryListAccLabel.setLayoutData(gridData);
		entryListAccLabel.setText(I18nModule.getString("keybd_entry_acclabel"));
		entryListAccLabel.setVisible(false);
		// SINGLE keeps editing to one selected row; the checkboxes mark rows for reset apart from
		// that selection.
		entryList = CheckboxTableViewer.newCheckList(container, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE | SWT.FULL_SELECTION);
		entryList.setContentProvider(ArrayContentProvider.getInstance());
		entryList.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent e) {
				IStructuredSelection selection = (IStructuredSelection) e.getSelection();
				showTextRepresentation((JwaShortcut) selection.getFirstElement());
			}
		});
		TableViewerColumn col;
		col = new TableViewerColumn(entryList, SWT.LEFT);
		col.getColumn().setText(I18nModule.getString("keybd_entry_acclabel"));
		col.getColumn().setWidth(320);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((JwaShortcut) element).getText();
			}
		});
		Table table = entryList.getTable();
		table.setHeaderVisible(true);
		gridData = new GridData();
		// Gives room for ten rows at the table's current row height.
		gridData.heightHint = 10 * table.getItemHeight();
		// Fills the whole row, which puts the label, field and clear button on the next row.
		gridData.horizontalSpan = 3;
		table.setLayoutData(gridData);
		table.setLinesVisible(true);
		table.setMenu(createContextMenu());
		hotkeyLabel = new Label(container, SWT.NONE);
		hotkeyLabel.setLayoutData(new GridData());
		hotkeyLabel.setText(I18nModule.getString("keybd_hotkey_label"));
		hotkeyText = new Text(container, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY);
		hotkeyText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		hotkeyText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Cancels the key's normal handling, so the field only shows what captureKeys
				// stores.
				e.doit = false;
				captureKeys(e.keyCode, e.stateMask);
			}
		});
		clearButton = new Button(container, SWT.PUSH);
		clearButton.setLayoutData(new GridData());
		clearButton.setText(I18nModule.getString("keybd_clear_button"));
		clearButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				JwaShortcut shortcut = (JwaShortcut) entryList.getStructuredSelection().getFirstElement();
				// Zero means no combination. It is set here without the duplicate check that
				// captureKeys makes.
				shortcut.setData(0);
				showTextRepresentation(shortcut);
			}
		});
		defineLabel = new Label(container, SWT.NONE);
		gridData = new GridData();
		gridData.horizontalSpan = 3;
		defineLabel.setLayoutData(gridData);
		defineLabel.setText(I18nModule.getString("keybd_define_label"));
		// Needs setShortcuts to have run first, or the table has no input.
		entryList.setInput(shadowShortcuts);
		// Selecting the first row fires the selection listener, so the hotkey field is filled as
		// the dialog opens.
		entryList.setSelection(new StructuredSelection(entryList.getElementAt(0)), true);
		return container;
	}

	public JwaShortcutList getShortcuts() {
		return (JwaShortcutList) this.shadowShortcuts.clone();
	}

	public void setShortcuts(JwaShortcutList value) {
		// The dialog edits a clone, so the object passed in is not the one the controls change.
		this.shadowShortcuts = (JwaShortcutList) value.clone();
	}

	/**
	 * Turns a key press into the selected row's combination. A modifier key pressed alone is
	 * ignored, so a combination can be held down while its main key is pressed.
	 */
	private void captureKeys(int keyCode, int modifier) {
		switch (keyCode) {
		case SWT.CTRL:
		case SWT.ALT:
		case SWT.SHIFT:
		case SWT.COMMAND:
			return;
		}
		// lower-case letters are stored as upper-case without the shift modifier
		if (keyCode >= 97 && keyCode <= 122) {
			// Example: Ctrl+Shift+a arrives as keyCode 97 with CTRL|SHIFT and is stored as 65 with
			// CTRL only; a plain a gives 65 with no modifier.
			keyCode -= 32;
			if ((modifier & SWT.SHIFT) == SWT.SHIFT)
				modifier -= SWT.SHIFT;
		}
		// Modifier bits and key code share one int. If JwaShortcut rejects the result, the row is
		// cleared to 0 instead.
		int newShortcut = modifier | keyCode;
		if (!JwaShortcut.isShortcut(newShortcut))
			newShortcut = 0;
		JwaShortcut edited = (JwaShortcut) entryList.getStructuredSelection().getFirstElement();
		JwaShortcut duplicate = shadowShortcuts.findShortcutByData(newShortcut);
		// A combination another row already holds is refused with a message and nothing changes.
		// Assigning a row its own current combination is allowed.
		if ((duplicate != null) && duplicate != edited)
			MessageDialog.openInformation(String.format(I18nModule.getString("keybd_duplicate_shortcut"), duplicate.getText()));
		else
			edited.setData(newShortcut);
		// Runs in every case, so after a refused key the field still shows the old value.
		showTextRepresentation(edited);
		return;
	}

	private Menu createContextMenu() {
		// Offers two items that check or uncheck every row, which marks rows for the reset button.
		Menu menu = new Menu(getShell(), SWT.POP_UP);
		selectMenu = new MenuItem(menu, SWT.PUSH);
		selectMenu.setText(I18nModule.getString("keybd_select_menu"));
		selectMenu.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				entryList.setAllChecked(true);
			}
		});
		deselectMenu = new MenuItem(menu, SWT.PUSH);
		deselectMenu.setText(I18nModule.getString("keybd_deselect_menu"));
		deselectMenu.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				entryList.setAllChecked(false);
			}
		});
		return menu;
	}

	private void showTextRepresentation(JwaShortcut shortcut) {
		String str = JwaShortcut.shortcutToText(shortcut.getData());
		// An empty text is shown as a localized placeholder.
		if (str.equals(""))
			str = I18nModule.getString("keybd_empty_shortcut");
		hotkeyText.setText(str);
	}
}

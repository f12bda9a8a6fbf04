/*
 * Lists the zip files reported by the DropboxSyncer in a single-selection table and lets the user
 * pick one. createDialogArea builds the table, fills the model through createModel and preselects
 * the first entry. Each selection change copies the chosen name into fileName, which getFileName
 * returns once the dialog ends. Pressing Enter or space closes the dialog with OK.
 */
package com.melderel.ui;

import com.melderel.connect.DriveAccessException;
import com.melderel.connect.DropboxSyncer;
import com.melderel.i18n.I18nModule;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

import shared.swt.MessageDialog;
import shared.util.StringList;

public class DropboxBrowseDialog extends ModalDialog
{
	private String fileName;
	private DropboxSyncer dropbox;
	private StringList model;

	public DropboxBrowseDialog(Shell parentShell, DropboxSyncer dropbox)
	{
		super(parentShell, null);
		this.dropbox = dropbox;
		// Stays null until a row is selected, so getFileName returns null when the list is empty.
		this.fileName = null;
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(I18nModule.getString("dropbox_window_title"));
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite container = (Composite) super.createDialogArea(parent);
		
		final TableViewer viewer = new TableViewer(container, SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.SINGLE);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		
		viewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			@Override
			public void selectionChanged(SelectionChangedEvent e)
			{
				// The row index maps straight into the model because the table shows the model
				// list in its own order, with no sorting.
				fileName = model.get(viewer.getTable().getSelectionIndex());
			}
		});
		
		TableViewerColumn col1 = new TableViewerColumn(viewer, SWT.LEFT);
		col1.getColumn().setWidth(280);
		
		col1.setLabelProvider(new ColumnLabelProvider() 
		{
			@Override
			public String getText(Object element) 
			{
				return (String) element;
			}
		});
	
		Table table = viewer.getTable();
		table.setHeaderVisible(false);
		
		GridData gridData = new GridData(SWT.LEFT, SWT.TOP, true, true);
		// Sized to show ten rows before scrolling.
		gridData.heightHint = 10 * table.getItemHeight();
		table.setLayoutData(gridData);
		table.setLinesVisible(false);

		// Enter or space confirms the selected file
		table.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				if (e.keyCode == SWT.CR || e.keyCode == ' ')
				{
					// The key is consumed so the table does not also act on it. OK is set even
					// when the list is empty and fileName is still null.
					e.doit = false;
					setReturnCode(OK);
					close();
				}
			}
		});
		
		createModel();
		viewer.setInput(model);

		if (model.size() > 0)
		{
			// Selecting the first file fires the selection listener, so fileName starts out as
			// that file.
			viewer.setSelection(new StructuredSelection(viewer.getElementAt(0)), true);
		}
		
		return container;
	}
	
	public String getFileName()
	{
		return fileName;
	}
	
	private void createModel()
	{
		model = new StringList();
		
		try
		{
			dropbox.listZipFiles(model);
		}
		catch (DriveAccessException e)
		{
			// The error message is shown and the dialog still opens, listing whatever the model
			// holds.
			MessageDialog.openError(e.getMessage());
		}
	}
}

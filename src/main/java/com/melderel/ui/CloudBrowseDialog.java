/*
 * Lists, in a one-column table, the ZIP file names that a CloudService reports, and returns the
 * chosen name through getFileName. createDialogArea builds the table, then createModel fills a
 * StringList from the service, and that list becomes the viewer input. The first name is selected
 * when the list is not empty. A selection listener maps the selected row back to its name in the
 * model, and Enter or Space closes the dialog with OK. If listing fails, the error is logged and
 * shown, and the dialog still opens with whatever the model holds.
 */
package com.melderel.ui;

import com.melderel.connect.CloudException;
import com.melderel.connect.CloudService;
import com.melderel.i18n.I18nModule;

import java.util.logging.Logger;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

import shared.swt.MessageDialog;
import shared.util.StringList;

/**
 * A simple modal dialog to choose a ZIP file stored at a cloud service.
 */
public class CloudBrowseDialog extends ModalDialog {

  /* Logger instance for this class. */
  private static final Logger log = Logger.getLogger(CloudBrowseDialog.class.getName());

  /* The cloud service that provides the content of the dialog. */
  private CloudService cloudService;

  /* The name of the selected file. */
  private String fileName;

  /* The model behind the view. */
  private StringList model;

  public CloudBrowseDialog(Shell parentShell, CloudService cloudService) {
    super(parentShell, null);

    this.cloudService = cloudService;
    // This stays null until a row is selected, so an empty listing leaves getFileName returning
    // null.
    fileName = null;
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);

    newShell.setText(I18nModule.getString("cloud_window_title"));
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite container = (Composite) super.createDialogArea(parent);

    Label promptLabel = new Label(container, SWT.NONE);
    promptLabel.setLayoutData(new GridData());
    promptLabel.setText(I18nModule.getString("cloud_prompt_label"));

    Label fileListAccLabel = new Label(container, SWT.NONE);
    GridData gridData = new GridData();
    // With exclude set and the label made invisible, GridLayout gives it no space and it is never
    // shown; its text is reused as the column header.
    gridData.exclude = true;
    fileListAccLabel.setLayoutData(gridData);
    fileListAccLabel.setText(I18nModule.getString("cloud_file_acclabel"));
    fileListAccLabel.setVisible(false);

    final TableViewer fileList = new TableViewer(container, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL);
    fileList.setContentProvider(ArrayContentProvider.getInstance());
    fileList.addSelectionChangedListener(new ISelectionChangedListener() {
      public void selectionChanged(SelectionChangedEvent e) {
        // The row index and the model index match because the viewer shows the model's strings in
        // their list order.
        fileName = model.get(fileList.getTable().getSelectionIndex());
      }
    });

    TableViewerColumn col1 = new TableViewerColumn(fileList, SWT.LEFT);
    col1.getColumn().setText(I18nModule.getString("cloud_file_acclabel"));
    col1.getColumn().setWidth(280);
    col1.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        return (String) element;
      }
    });

    Table table = fileList.getTable();
    table.setHeaderVisible(true);
    gridData = new GridData(SWT.LEFT, SWT.TOP, true, true);
    gridData.heightHint = 10 * table.getItemHeight();
    table.setLayoutData(gridData);
    table.setLinesVisible(true);
    table.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.keyCode == SWT.CR || e.keyCode == SWT.SPACE) { 
          // Clearing doit stops the table's default handling of the key before the dialog closes
          // with OK.
          e.doit = false;
          setReturnCode(Window.OK);
          close(); 
        }
      }
    });
    // The model must exist before setInput and before any selection event, since the selection
    // listener reads from it.
    createModel();
    fileList.setInput(model);

    // The guard skips the first-row selection for an empty list, which also leaves fileName null.
    if (model.size() > 0) {
      fileList.setSelection(new StructuredSelection(fileList.getElementAt(0)), true);
    }

    return container;
  }

  /**
   * Returns the name of the selected file.
   * @return a name of a file
   */
  public String getFileName() {
    return fileName;
  }

  /* Fills the model with the ZIP files listed by the cloud service. */
  private void createModel() {
    model = new StringList();

    try {
      // The service receives the list to fill; on CloudException the list keeps whatever it held
      // when the exception was thrown.
      cloudService.listZipFiles(model);
    } catch (CloudException e) {
      log.severe(e.toString());
      // The user sees the exception message in an error box, while the full exception text goes to
      // the log at severe level.
      MessageDialog.openError(e.getMessage());
    }
  }
}

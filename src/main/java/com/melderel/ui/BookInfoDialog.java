/*
 * Shows a modal dialog with one tab per data page of an InfoDataModel, each tab holding a
 * two-column key/value table. The shell title is the model's title, and that title is also the key
 * under which TabManager remembers the selected tab. close stores the current tab index, and
 * createDialogArea restores it after all tabs exist. Books with the same title therefore share the
 * remembered tab.
 */
package com.melderel.ui;

import com.melderel.core.InfoDataModel;
import com.melderel.i18n.I18nModule;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;

import shared.swt.TabManager;
import shared.util.KeyValuePair;

/**
 * This modal dialog shows basic information about the book.
 * 
 * @see ModalDialog
 */
public class BookInfoDialog extends ModalDialog {

  /* Folder of the tab items. */
  private TabFolder tabFolder;

  /* The model providing the information to show. */
  private InfoDataModel model;

  public BookInfoDialog(Shell parentShell, InfoDataModel model) {
    super(parentShell, null);
    this.model = model;
  }

  @Override
  public boolean close() {
    // The index must be read before super.close disposes the widgets, because a disposed TabFolder
    // can no longer be queried.
    TabManager.put(getShell().getText(), tabFolder.getSelectionIndex());

    return super.close();
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);

    newShell.setText(model.getTitle());
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite container = (Composite) super.createDialogArea(parent);

    tabFolder = new TabFolder(container, SWT.NONE);
    tabFolder.setLayoutData(new GridData());

    // Pages are turned into tabs in iteration order, so tab index i always means the i-th page,
    // which keeps the stored index meaningful between openings.
    for (InfoDataModel.DataPage page : model) {
      TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
      tabItem.setText(page.getTitle());
      Composite comp = new Composite(tabFolder, SWT.NONE);
      comp.setLayout(new GridLayout());
      tabItem.setControl(comp);

      TableViewer viewer = new TableViewer(comp, SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.SINGLE);
      // ArrayContentProvider takes the page as an array or collection of elements; each element
      // must be a KeyValuePair, since both label providers below cast to it.
      viewer.setContentProvider(ArrayContentProvider.getInstance());

      TableViewerColumn col1 = new TableViewerColumn(viewer, SWT.LEFT);
      col1.getColumn().setText(I18nModule.getString("bookinfo_table_header_1"));
      col1.getColumn().setWidth(160);
      col1.setLabelProvider(new ColumnLabelProvider() {
        @Override
        public String getText(Object element) {
          return ((KeyValuePair) element).getKey();
        }
      });

      TableViewerColumn col2 = new TableViewerColumn(viewer, SWT.LEFT);
      col2.getColumn().setText(I18nModule.getString("bookinfo_table_header_2"));
      col2.getColumn().setWidth(320);
      col2.setLabelProvider(new ColumnLabelProvider() {
        @Override
        public String getText(Object element) {
          return ((KeyValuePair) element).getValue();
        }
      });

      Table table = viewer.getTable();
      table.setHeaderVisible(true);
      GridData gridData = new GridData(SWT.LEFT, SWT.TOP, true, true);
      // The table asks for enough height to show ten rows.
      gridData.heightHint = 10 * table.getItemHeight();
      table.setLayoutData(gridData);
      table.setLinesVisible(true);

      viewer.setInput(page);
    }

    // This runs after the loop so the restored index can point at any of the created tabs.
    tabFolder.setSelection(TabManager.get(getShell().getText()));
    return container;
  }
}

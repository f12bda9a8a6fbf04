/*
 * Lets the user pick one bookmark from a single-selection table and reports its row index through
 * getSelection. The FormatType given to the constructor decides the columns: a chapter heading,
 * optionally preceded by an ordinal column and optionally followed by the audio position formatted
 * by TimeConverter. Each heading is looked up in the ChapterList by the bookmark's chapter number.
 * A selection listener keeps the selection field in step with the table. Enter or Space on the
 * table closes the dialog with OK, after which the caller reads getSelection.
 */
package com.melderel.ui;

import com.melderel.core.Chapter;
import com.melderel.core.ChapterList;
import com.melderel.i18n.I18nModule;
import com.melderel.persist.FormatType;
import com.melderel.persist.JwaBookmark;
import com.melderel.persist.JwaBookmarkList;
import com.melderel.util.TimeConverter;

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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * This modal dialog lists all bookmarks and provides to access to a single 
 * bookmark.
 * 
 * @see ModalDialog
 */
public class BookmarkListDialog extends ModalDialog {

  /* List with all the bookmarks of the book. */
  private JwaBookmarkList bookmarks;

  /* List with all the chapters of the book. */
  private ChapterList chapters;

  /* The format of the bookmark list. */
  private FormatType format;

  /* Index of the selected bookmark. */
  private int selection;

  public BookmarkListDialog
      (Shell parentShell, ChapterList chapters, JwaBookmarkList bookmarks, 
       FormatType format) {
    super(parentShell, null);

    this.bookmarks = bookmarks;
    this.chapters = chapters;
    this.format = format;
    // Zero matches the first row, which createDialogArea selects when the table is filled.
    selection = 0;
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);

    newShell.setText(I18nModule.getString("bmlist_window_title"));
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite container = (Composite) super.createDialogArea(parent);

    final TableViewer viewer = new TableViewer(container, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL);
    viewer.setContentProvider(ArrayContentProvider.getInstance());
    viewer.addSelectionChangedListener(new ISelectionChangedListener() {
      public void selectionChanged(SelectionChangedEvent e) {
        // The table row index follows the order of the bookmark list, because ArrayContentProvider
        // hands the input elements to the viewer in order.
        selection = viewer.getTable().getSelectionIndex();
      }
    });

    // All three layouts are 280 pixels wide in total: 280, then 40 plus 240, then 40 plus 180 plus
    // 60. Any other format value creates no columns.
    if (format == FormatType.HEADING) {
      TableViewerColumn col1 = new TableViewerColumn(viewer, SWT.LEFT);
      col1.getColumn().setWidth(280);
      col1.setLabelProvider(new ColumnLabelProvider() {
        @Override
        public String getText(Object element) {
          JwaBookmark bookmark = (JwaBookmark) element;
          // The chapter number stored in the bookmark is used directly as the index into the
          // chapter list.
          Chapter chapter = chapters.get(bookmark.getChapterNumber());
          return chapter.getText();
        }
      });
    } else if (format == FormatType.ORDINAL_HEADING) {
      TableViewerColumn col1 = new TableViewerColumn(viewer, SWT.LEFT);
      col1.getColumn().setWidth(40);
      col1.setLabelProvider(new ColumnLabelProvider() {
          @Override
        public String getText(Object element) {
          int i = viewer.getTable().getItemCount();
          return Integer.toString(i) + ".";
        }
      });

      TableViewerColumn col2 = new TableViewerColumn(viewer, SWT.LEFT);
      col2.getColumn().setWidth(240);
      col2.setLabelProvider(new ColumnLabelProvider() {
        @Override
        public String getText(Object element) {
          JwaBookmark bookmark = (JwaBookmark) element;
          Chapter chapter = chapters.get(bookmark.getChapterNumber());
          return chapter.getText();
        }
      });
    } else if (format == FormatType.ORDINAL_HEADING_POSITION) {
      TableViewerColumn col1 = new TableViewerColumn(viewer, SWT.LEFT);
      col1.getColumn().setWidth(40);
      col1.setLabelProvider(new ColumnLabelProvider() {
        @Override
        public String getText(Object element) {
          int i = viewer.getTable().getItemCount();
          return Integer.toString(i) + ".";
        }
      });

      TableViewerColumn col2 = new TableViewerColumn(viewer, SWT.LEFT);
      col2.getColumn().setWidth(180);
      col2.setLabelProvider(new ColumnLabelProvider() {
        @Override
        public String getText(Object element) {
          JwaBookmark bookmark = (JwaBookmark) element;
          Chapter chapter = chapters.get(bookmark.getChapterNumber());
          return chapter.getText();
        }
      });

      TableViewerColumn col3 = new TableViewerColumn(viewer, SWT.LEFT);
      col3.getColumn().setWidth(60);
      col3.setLabelProvider(new ColumnLabelProvider() {
        @Override
        public String getText(Object element) {
          JwaBookmark bookmark = (JwaBookmark) element;
          // The bookmark's position in the audio is turned into display text by
          // TimeConverter.formatStatus.
          return TimeConverter.formatStatus(bookmark.getPositionInAudio());
        }
      });
    }

    Table table = viewer.getTable();
    // Headers are hidden, so none of the columns is given a title.
    table.setHeaderVisible(false);
    GridData gridData = new GridData(SWT.LEFT, SWT.TOP, true, true);
    // The table asks for enough height to show five rows.
    gridData.heightHint = 5 * table.getItemHeight();
    table.setLayoutData(gridData);
    table.setLinesVisible(false);
    table.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.keyCode == SWT.CR || e.keyCode == SWT.SPACE) { 
          // Clearing doit stops the table's normal handling of the key before the dialog closes
          // with OK.
          e.doit = false;
          setReturnCode(Window.OK);
          close(); 
        }
      }
    });

    viewer.setInput(bookmarks);
    // Selecting the first element with reveal set also fires the selection listener, which sets
    // selection to 0.
    viewer.setSelection(new StructuredSelection(viewer.getElementAt(0)), true);

    return container;
  }

  /**
   * Returns the index of the selected bookmark.
   * 
   * @return the index of the selected bookmark
   */
  public int getSelection() {
    // This is the last index reported by the table's selection listener, or 0 if it never fired.
    return selection;
  }
}
